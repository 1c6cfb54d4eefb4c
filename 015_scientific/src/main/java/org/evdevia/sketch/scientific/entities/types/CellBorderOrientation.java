package org.evdevia.sketch.scientific.entities.types;

/**
 * Orientation of a table cell border line.
 */
public enum CellBorderOrientation {
	HORIZONTAL("horizontal"),
	VERTICAL("vertical");

	private final String value;

	CellBorderOrientation(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static CellBorderOrientation getForString(String string) {
		for (final CellBorderOrientation v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
