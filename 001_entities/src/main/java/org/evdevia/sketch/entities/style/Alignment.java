package org.evdevia.sketch.entities.style;

/**
 * Where a text or box sits relative to its anchor; toString() gives "vertical-horizontal", e.g.
 * "top-left".
 */
public enum Alignment {
	TOP_LEFT("top-left"),
	TOP_CENTER("top-center"),
	TOP_RIGHT("top-right"),
	CENTER_LEFT("center-left"),
	CENTER_CENTER("center-center"),
	CENTER_RIGHT("center-right"),
	BOTTOM_LEFT("bottom-left"),
	BOTTOM_CENTER("bottom-center"),
	BOTTOM_RIGHT("bottom-right");

	private String value;
	Alignment(String v) {
		value = v;
	}
	public String toString() {
		return value;
	}

	/**
	 * Matches the external string exactly. Gives null for unknown or null input.
	 */
	public static Alignment getAlignmentForString(String string) {
		for (Alignment a : values())
			if (a.value.equals(string))
				return a;
		return null;
	}
}
