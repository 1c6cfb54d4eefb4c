/*
 * Builds stroke-style palette objects tagged with SHAPE_TYPE, either from a name and an array
 * given by the caller, or empty.
 */
package org.evdevia.sketch.gwt.entities.palette;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPalette;

public class JsStrokeStylePalette extends JsAbstrPalette<JsStrokeStyle> {

	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.StrokeStylePalette";

	protected JsStrokeStylePalette() {
	}

	/**
	 * The name becomes the id, and the given array is stored as it is, not copied.
	 */
	public final static native JsStrokeStylePalette newInstance(String name,
			JsArray<JsStrokeStyle> strokeStyles) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette::SHAPE_TYPE,
			id : name,
			palette : strokeStyles
		};
	}-*/;

	/**
	 * Each call returns a new object with its own palette array.
	 */
	public final static native JsStrokeStylePalette emptyInstance() /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette::SHAPE_TYPE,
			id : "",
			palette : []
		};
	}-*/;
}
