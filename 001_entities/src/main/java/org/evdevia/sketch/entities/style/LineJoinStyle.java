/*
 * Line join styles with text names. getStyleForName matches the name exactly and returns null for
 * unknown or null input.
 */
package org.evdevia.sketch.entities.style;

import java.io.Serializable;

public enum LineJoinStyle implements Serializable {
	MITER("miter"),
	ROUND("round"),
	BEVEL("bevel");
	
	private String value;
	LineJoinStyle(String v) {
		value = v;
	}
	public String toString() {
		return value;
	}
	public static LineJoinStyle getStyleForName(String name) {
		for (LineJoinStyle s : values()) {
			if (s.value.equals(name)) {
				return s;
			}
		}
		return null;
	}
}
