package org.evdevia.sketch.scientific.entities.types;

/**
 * How a data set is drawn.
 */
public enum GraphStyle {
	POINT("point"),
	INTERPOLATE("interpolate"),
	LINE("line"),
	BAR("bar"),
	BARS_AT_DATA_POINTS("bars-at-data-points"),
	BARS_GROUPED("bars-grouped"),
	LINEAR_TREND("linear-trend"),
	VECTOR("vector");

	private final String value;

	GraphStyle(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static GraphStyle getForString(String string) {
		for (final GraphStyle v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
