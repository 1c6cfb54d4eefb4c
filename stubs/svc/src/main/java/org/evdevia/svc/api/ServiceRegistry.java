/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): an in-memory registry of
 * services, each registered under a name and an interface with string properties. The name is
 * also handed to listeners as the property NAME_KEY.
 */
package org.evdevia.svc.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class ServiceRegistry {
	public static final String NAME_KEY = "serviceName";

	private static final class Registration {
		final Class<?> iface;
		final Object service;
		final Map<String, String> props;

		Registration(Class<?> iface, Object service, Map<String, String> props) {
			this.iface = iface;
			this.service = service;
			this.props = props;
		}
	}

	private static final class Listener {
		final Class<?> iface;
		final BiConsumer<Object, Map<String, String>> bound;
		final BiConsumer<Object, Map<String, String>> unbound;

		Listener(Class<?> iface, BiConsumer<Object, Map<String, String>> bound, BiConsumer<Object, Map<String, String>> unbound) {
			this.iface = iface;
			this.bound = bound;
			this.unbound = unbound;
		}
	}

	private final List<Registration> registrations = new ArrayList<>();
	private final List<Listener> listeners = new ArrayList<>();

	public synchronized <T> void register(String name, Class<T> iface, T service, Map<String, String> props) {
		final Map<String, String> all = new HashMap<>(props);
		all.put(NAME_KEY, name);
		final Registration reg = new Registration(iface, service, Map.copyOf(all));
		registrations.add(reg);
		for (Listener l : new ArrayList<>(listeners)) {
			if (l.iface == iface)
				l.bound.accept(service, reg.props);
		}
	}

	public synchronized void unregister(String name, Class<?> iface, Object service) {
		for (Registration reg : new ArrayList<>(registrations)) {
			if (reg.iface == iface && reg.service == service && name.equals(reg.props.get(NAME_KEY))) {
				registrations.remove(reg);
				for (Listener l : new ArrayList<>(listeners)) {
					if (l.iface == iface)
						l.unbound.accept(service, reg.props);
				}
			}
		}
	}

	/**
	 * Returns the first service registered under the interface, if any.
	 */
	public synchronized <T> Optional<T> getService(Class<T> iface) {
		for (Registration reg : registrations) {
			if (reg.iface == iface)
				return Optional.of(iface.cast(reg.service));
		}
		return Optional.empty();
	}

	public <T> AutoCloseable listenAll(Class<T> iface, Consumer<T> bound, Consumer<T> unbound) {
		return listenAll(iface, (T s, Map<String, String> p) -> bound.accept(s), (T s, Map<String, String> p) -> unbound.accept(s));
	}

	/**
	 * Reports every service already registered under the interface, then each one registered or
	 * removed later, until the returned handle is closed. Closing fires no unbind.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> AutoCloseable listenAll(Class<T> iface, BiConsumer<T, Map<String, String>> bound,
			BiConsumer<T, Map<String, String>> unbound) {
		final Listener l = new Listener(iface, (BiConsumer<Object, Map<String, String>>) bound, (BiConsumer<Object, Map<String, String>>) unbound);
		listeners.add(l);
		for (Registration reg : new ArrayList<>(registrations)) {
			if (reg.iface == iface)
				bound.accept((T) reg.service, reg.props);
		}
		return () -> {
			synchronized (ServiceRegistry.this) {
				listeners.remove(l);
			}
		};
	}
}
