package org.evdevia.sketch.scientific.entities.types;

/**
 * Scale of an axis.
 */
public enum ScaleType {
	LINEAR("linear"),
	LOGARITHMIC("logarithmic");

	private final String value;

	ScaleType(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static ScaleType getForString(String string) {
		for (final ScaleType v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
