package org.evdevia.sketch.scientific.entities.types;

/**
 * Direction in which a table grows with its data rows.
 */
public enum FoldoutDirection {
	UP("up"),
	DOWN("down"),
	LEFT("left"),
	RIGHT("right");

	private final String value;

	FoldoutDirection(String v) {
		value = v;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Case-sensitive match against the string form; null when nothing matches.
	 */
	public static FoldoutDirection getForString(String string) {
		for (final FoldoutDirection v : values())
			if (v.value.equals(string))
				return v;
		return null;
	}
}
