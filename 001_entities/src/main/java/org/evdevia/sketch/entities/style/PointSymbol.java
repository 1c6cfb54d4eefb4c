package org.evdevia.sketch.entities.style;

import java.io.Serializable;

/**
 * Marker symbols for points, each in an outline and a FILLED_ variant. One text name serves as
 * toString, as getStyle, and as the lookup key.
 */
public enum PointSymbol implements Serializable, IEnumPointStyle {
	PLUS("plus"),
	CROSS("cross"),
	STAR("star"),
	CIRCLE("circle"),
	BOX("box"),
	TRIANGLE("triangle"),
	FILLED_PLUS("filled-plus"),
	FILLED_CROSS("filled-cross"),
	FILLED_STAR("filled-star"),
	FILLED_CIRCLE("filled-circle"),
	FILLED_BOX("filled-box"),
	FILLED_TRIANGLE("filled-triangle");
	
	private String value;
	PointSymbol(String t) {
		value = t;
	}
	
	public String toString() {
		return value;
	}
	public String getStyle() {
		return value;
	}
	
	/**
	 * Exact, case-sensitive match; a null or unknown name returns null.
	 */
	public static PointSymbol getStyleForName(String name) {
		for (PointSymbol s : values()) {
			if (s.value.equals(name)) {
				return s;
			}
		}
		return null;
	}
}
