/*
 * Line end styles with text names; getStyleForName does an exact-match lookup and returns null
 * when nothing matches.
 */
package org.evdevia.sketch.entities.style;

import java.io.Serializable;

public enum LineCapStyle implements Serializable {
	BUTT("butt"),
	ROUND("round"),
	SQUARE("square");
	
	private String value;
	LineCapStyle(String v) {
		value = v;
	}
	public String toString() {
		return value;
	}
	public static LineCapStyle getStyleForName(String name) {
		for (LineCapStyle s : values()) 
			if (s.value.equals(name))
				return s;
		return null;
	}
}
