/*
 * Point marker types: six outline shapes, each with a filled- counterpart. ALL_STYLES lists the
 * six outline shapes first and then the filled ones in the same order, 12 entries in all. The
 * trailing comma in the initializer is legal Java and adds no element.
 */
package org.evdevia.sketch.gwt.entities.voc;

public interface JsStyledPointTypes {
	public final static String PLUS = "plus";
	public final static String CROSS = "cross";
	public final static String STAR = "star";
	public final static String CIRCLE = "circle";
	public final static String BOX = "box";
	public final static String TRIANGLE = "triangle";
	
	public final static String FILLED_PLUS = "filled-plus";
	public final static String FILLED_CROSS = "filled-cross";
	public final static String FILLED_STAR = "filled-star";
	public final static String FILLED_CIRCLE = "filled-circle";
	public final static String FILLED_BOX = "filled-box";
	public final static String FILLED_TRIANGLE = "filled-triangle";
	
	public final static String [] ALL_STYLES = {
		PLUS, CROSS, STAR, CIRCLE, BOX, TRIANGLE,
		FILLED_PLUS, FILLED_CROSS, FILLED_STAR, FILLED_CIRCLE, FILLED_BOX, FILLED_TRIANGLE,
	};
}
