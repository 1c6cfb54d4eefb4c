/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): hands each component the
 * configuration stored under its PID (persistent id).
 */
package org.evdevia.svc.api;

import java.util.Map;
import java.util.function.Consumer;

public class ConfigurationEngine {
	private final Map<String, ? extends Map<String, ?>> configurations;

	public ConfigurationEngine(Map<String, ? extends Map<String, ?>> configurations) {
		this.configurations = configurations;
	}

	/**
	 * Calls the listener with the PID's configuration when there is one; nothing is called for a
	 * PID without configuration.
	 */
	public AutoCloseable listen(String pid, Consumer<ConfigWrapper> listener) {
		final Map<String, ?> values = configurations.get(pid);
		if (values != null)
			listener.accept(new ConfigWrapper(values));
		return () -> {
		};
	}
}
