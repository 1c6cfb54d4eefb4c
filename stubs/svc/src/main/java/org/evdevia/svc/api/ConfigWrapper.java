/*
 * Stand-in for the maker's service framework (org.evdevia.svc.api): one component's configuration,
 * the keys and values read from the host's settings.
 */
package org.evdevia.svc.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConfigWrapper {
	private final Map<String, ?> values;

	public ConfigWrapper(Map<String, ?> values) {
		this.values = values;
	}

	public String getString(String key) {
		final Object v = values.get(key);
		return v == null ? null : v.toString();
	}

	/**
	 * A list value, or a comma separated string; empty when the key is absent.
	 */
	public List<Integer> getIntegerList(String key) {
		final List<Integer> ret = new ArrayList<>();
		final Object v = values.get(key);
		if (v instanceof List) {
			for (Object o : (List<?>) v)
				ret.add(toNumber(o).intValue());
		} else if (v != null) {
			for (String s : v.toString().split(",")) {
				if (!s.isBlank())
					ret.add(Integer.valueOf(s.trim()));
			}
		}
		return ret;
	}

	public int getInt(String key, int defaultValue) {
		final Object v = values.get(key);
		return v == null ? defaultValue : toNumber(v).intValue();
	}

	public long getLong(String key, long defaultValue) {
		final Object v = values.get(key);
		return v == null ? defaultValue : toNumber(v).longValue();
	}

	private static Number toNumber(Object o) {
		return o instanceof Number ? (Number) o : Double.valueOf(o.toString().trim());
	}
}
