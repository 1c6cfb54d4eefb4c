/*
 * Stand-in for the maker's utility library (org.evdevia.util.osgi): services of one kind by key.
 */
package org.evdevia.util.osgi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceMap {
	private final Map<String, Object> services = new ConcurrentHashMap<>();

	public void putService(String key, Object service) {
		services.put(key, service);
	}

	public void removeService(String key) {
		services.remove(key);
	}

	public List<String> getServiceKeys() {
		return new ArrayList<>(services.keySet());
	}

	public Object getService(String key) {
		return services.get(key);
	}
}
