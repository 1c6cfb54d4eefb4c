/*
 * Five string constants for polypoint type values, each implicitly public, static and final.
 */
package org.evdevia.sketch.gwt.shapes.voc;

public interface JsPolypointTypes {
	public static final String END = "end";
	public static final String MID = "mid";	
	public static final String MIDC1 = "midc1";
	public static final String CLOSE = "close";
	public static final String CONTROL = "control";
}
