package org.evdevia.sketch.entities.voc;

import java.util.HashMap;
import java.util.Map;

/**
 * Extensions keyed by the class they are registered under; a later extension for the same class
 * replaces the earlier one.
 */
public class ExtensionMap<T> {
	private final Map<Class<?>, T> extensions = new HashMap<Class<?>, T>();

	public <V extends T> void setExtension(Class<V> clazz, V extension) {
		extensions.put(clazz, extension);
	}

	/**
	 * Null when nothing is registered under the class.
	 */
	public T getExtension(Class<?> clazz) {
		return extensions.get(clazz);
	}
}
