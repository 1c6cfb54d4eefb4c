package org.evdevia.sketch.gwt.entities.palette;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPalette;

/**
 * Palette of JsFillStyle objects.
 */
public class JsFillStylePalette extends JsAbstrPalette<JsFillStyle> {

	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.FillStylePalette";
	
	protected JsFillStylePalette() {
	}
	
	/**
	 * name is stored as id. The fillStyles array is kept by reference.
	 */
	public final static native JsFillStylePalette newInstance(String name, JsArray<JsFillStyle> fillStyles) /*-{
		return {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette::SHAPE_TYPE,
			id: name,
			palette: fillStyles
		};
	}-*/;
	
	/**
	 * Every call returns a new palette with an empty id and its own empty array.
	 */
	public final static native JsFillStylePalette emptyInstance() /*-{
		return {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette::SHAPE_TYPE,
			id: "",
			palette: []
		};
	}-*/;
}
