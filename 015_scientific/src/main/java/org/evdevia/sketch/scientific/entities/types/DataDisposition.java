package org.evdevia.sketch.scientific.entities.types;

/**
 * Role of a data cell's series in a table: the primary series gives the rows (time keys), a
 * secondary one is looked up for them.
 */
public enum DataDisposition {
	PRIMARY("primary"),
	SECONDARY("secondary");

	private final String value;

	DataDisposition(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static DataDisposition getForString(String string) {
		for (final DataDisposition v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
