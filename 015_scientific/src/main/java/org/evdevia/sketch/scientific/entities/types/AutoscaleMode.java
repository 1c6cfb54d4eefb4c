package org.evdevia.sketch.scientific.entities.types;

/**
 * How an axis fits its range to the data: not at all, to the data, to the data with the
 * direction inverted, or only where the data overflow the configured range.
 */
public enum AutoscaleMode {
	OFF("off"),
	ON("on"),
	ON_INVERSE("on-inverse"),
	OVERFLOW("overflow");

	private final String value;

	AutoscaleMode(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static AutoscaleMode getForString(String string) {
		for (final AutoscaleMode v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
