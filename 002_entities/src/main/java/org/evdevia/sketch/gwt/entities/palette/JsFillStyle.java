/*
 * A palette element that holds a color and a fill algorithm string, with the name stored as its
 * id. cloneState copies those two fields out, and restoreState writes them back through update.
 */
package org.evdevia.sketch.gwt.entities.palette;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteElement;

public class JsFillStyle extends JsAbstrPaletteElement {
	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.FillStyle";
	
	protected JsFillStyle() {
	}
	
	public final static native JsFillStyle newInstance(String name, JsColor color, String fillAlgorithm) /*-{
		return {
			shapeType: @org.evdevia.sketch.gwt.entities.palette.JsFillStyle::SHAPE_TYPE,
			id: name,
			color: color, 
			algorithm: fillAlgorithm
		};
	}-*/;
	
	/**
	 * The copy gets a null id and holds the same JsColor object rather than a copy of it.
	 */
	public final JsFillStyle cloneState() {
		return newInstance(null,  getColor(), getFillAlgorithm());
	}
	
	/**
	 * Only the color and algorithm are written; id and shapeType keep their current values.
	 */
	public final void restoreState(JsFillStyle other) {
		update(this, other.getColor(), other.getFillAlgorithm());
	}
	
	public final static native void update(JsFillStyle style, JsColor color, String fillAlgorithm) /*-{
		style.color = color; 
		style.algorithm = fillAlgorithm;
	}-*/;

	public final native JsColor getColor() /*-{ return this.color; }-*/;
	
	public final native String getFillAlgorithm() /*-{ return this.algorithm; }-*/;
}
