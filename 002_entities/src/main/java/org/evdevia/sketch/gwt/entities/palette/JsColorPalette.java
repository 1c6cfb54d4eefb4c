package org.evdevia.sketch.gwt.entities.palette;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPalette;

/**
 * Simple palette of JsColor objects. 
 */
public class JsColorPalette extends JsAbstrPalette<JsColor> {

	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.ColorPalette";
	
	protected JsColorPalette() {
	}
	
	/**
	 * name is stored as id. The colors array is kept by reference, so later pushes to it appear in
	 * the palette.
	 */
	public final static native JsColorPalette newInstance(String name, JsArray<JsColor> colors) /*-{
		return {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsColorPalette::SHAPE_TYPE,
			id: name,
			palette: colors
		};
	}-*/;

	/**
	 * Every call returns a new palette with an empty id and its own empty array.
	 */
	public final static native JsColorPalette emptyInstance() /*-{
		return {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsColorPalette::SHAPE_TYPE,
			id: "",
			palette: []
		};
	}-*/;
}
