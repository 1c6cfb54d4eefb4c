/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): remembers the services and
 * listeners a component adds, so that they can all be taken back at once.
 */
package org.evdevia.svc.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ComponentSupport {
	private static final Logger log = LoggerFactory.getLogger(ComponentSupport.class);

	private final List<Object[]> services = new ArrayList<>();
	private final List<AutoCloseable> listeners = new ArrayList<>();

	protected <T> void addService(ServiceRegistry registry, String name, Class<T> iface, T service) {
		addService(registry, name, iface, service, Map.of());
	}

	protected synchronized <T> void addService(ServiceRegistry registry, String name, Class<T> iface, T service, Map<String, String> props) {
		registry.register(name, iface, service, props);
		services.add(new Object[] { name, iface, service });
	}

	protected synchronized void addListener(AutoCloseable listener) {
		listeners.add(listener);
	}

	protected synchronized void removeAllServices(ServiceRegistry registry) {
		for (int i = services.size() - 1; i >= 0; i--) {
			final Object[] s = services.get(i);
			registry.unregister((String) s[0], (Class<?>) s[1], s[2]);
		}
		services.clear();
	}

	protected synchronized void closeAllListeners() {
		for (int i = listeners.size() - 1; i >= 0; i--) {
			try {
				listeners.get(i).close();
			} catch (Exception e) {
				log.error("Unable to close listener", e);
			}
		}
		listeners.clear();
	}
}
