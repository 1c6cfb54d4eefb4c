/*
 * Text wrapping modes. getLineWrapForString compares the input against toString and returns null
 * when nothing matches.
 */
package org.evdevia.sketch.entities.style;

public enum LineWrap {
	BETWEEN_WORDS("between-words"),
	OFF("off");
	
	private String value;
	LineWrap(String v) {
		value = v;
	}
	public String toString() {
		return value;
	}
	
	public static LineWrap getLineWrapForString(String string) {
		for (final LineWrap lineWrap : LineWrap.values()) 
			if (lineWrap.toString().equals(string))
				return lineWrap;
		return null;
	}
}
