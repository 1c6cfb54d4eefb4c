package org.evdevia.sketch.scientific.entities.types;

/**
 * On which side of the plot an axis is drawn: none, the minimum side, the maximum side or both.
 */
public enum AxisVisibility {
	VISIBLE_NONE("none"),
	VISIBLE_MIN("min"),
	VISIBLE_MAX("max"),
	VISIBLE_BOTH("both");

	private final String value;

	AxisVisibility(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static AxisVisibility getForString(String string) {
		for (final AxisVisibility v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
