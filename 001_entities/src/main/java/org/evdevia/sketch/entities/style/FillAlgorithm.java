/*
 * Fill rules for shapes, each with a text form that toString returns and getValueForName maps
 * back, giving null for unknown or null names.
 */
package org.evdevia.sketch.entities.style;

import java.io.Serializable;

public enum FillAlgorithm implements Serializable {
	EVEN_ODD("even-odd"),
	NON_ZERO_WINDING("non-zero-winding");
	
	private String value;
	FillAlgorithm(String v) {
		value = v;
	}
	public String toString() {
		return value;
	}
	public static FillAlgorithm getValueForName(String name) {
		for (FillAlgorithm s : values()) 
			if (s.value.equals(name))
				return s;
		return null;
	}
}
