package org.evdevia.sketch.scientific.entities.types;

/**
 * How the components of a data point are mapped onto a graph; also sent to data services as
 * the dataMapping parameter.
 */
public enum DataMapping {
	CHRONOLOGICAL("chronological"),
	PARAMETRIZED("parametrized"),
	MINMAX("minmax"),
	MINMIDMAX("minmidmax"),
	BOXWHISKER("boxwhisker"),
	BAR("bar");

	private final String value;

	DataMapping(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static DataMapping getForString(String string) {
		for (final DataMapping v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
