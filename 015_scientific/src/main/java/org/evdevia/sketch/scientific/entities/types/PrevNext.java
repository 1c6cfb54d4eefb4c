package org.evdevia.sketch.scientific.entities.types;

/**
 * Whether a data query also returns the value before the range, after it, or both; none is
 * null.
 */
public enum PrevNext {
	LEFT("left"),
	RIGHT("right"),
	BOTH("both");

	private final String value;

	PrevNext(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static PrevNext getForString(String string) {
		for (final PrevNext v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
