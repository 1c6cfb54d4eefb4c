/*
 * Dash patterns, each with a text name and an array of segment lengths. SOLID passes no lengths,
 * so its array is empty, not null. Names map back through getStyleForName, which returns null when
 * nothing matches.
 */
package org.evdevia.sketch.entities.style;

import java.io.Serializable;

public enum LineDashStyle implements Serializable {
	SOLID("solid"),
	DASHED("dashed", 0.8, 0.2),
	DOTTED("dotted", 0.2, 0.2),
	DASH_DOT("dash-dot", 0.8, 0.2, 0.2, 0.2),
	DASH_DOT_DOT("dash-dot-dot", 0.8, 0.2, 0.2, 0.2, 0.2, 0.2);
	
	private String name;
	private double[] segments;
	
	LineDashStyle(String n, double... seg) {
		name = n;
		segments = seg;
	}
	
	/**
	 * Returns the constant's own array, so changes made by callers would be seen by every user.
	 */
	public double[] getSegments() {
		return segments;
	}

	public String toString() {
		return name;
	}
	
	public static LineDashStyle getStyleForName(String name) {
		for (LineDashStyle s : values()) 
			if (s.name.equals(name)) 
				return s;
		return null;
	}

}
