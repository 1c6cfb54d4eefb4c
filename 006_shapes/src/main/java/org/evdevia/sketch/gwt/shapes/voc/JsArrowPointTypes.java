/*
 * String constants for arrow-point styles, with allStyles holding all seven.
 */
package org.evdevia.sketch.gwt.shapes.voc;

public interface JsArrowPointTypes {
	String NONE = "none";
	String SINGLE = "single";
	String DOUBLE = "double";
	String SOLID_FAT = "solid-fat";
	String SOLID_SLIM = "solid-slim";
	String FILLED_FAT = "filled-fat";
	
	String FILLED_SLIM = "filled-slim";
	
	/**
	 * Entries follow the order in which the constants are declared above.
	 */
	public static final String[] allStyles = {
			NONE,  SINGLE,  DOUBLE, SOLID_FAT,
			SOLID_SLIM,  FILLED_FAT, FILLED_SLIM
	};
}
