package org.evdevia.sketch.scientific.entities.types;

/**
 * Order of the data rows in a table.
 */
public enum DataOrder {
	ASCENDING("ascending"),
	DESCENDING("descending");

	private final String value;

	DataOrder(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static DataOrder getForString(String string) {
		for (final DataOrder v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
