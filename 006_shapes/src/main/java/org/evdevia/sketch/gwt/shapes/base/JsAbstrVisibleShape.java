package org.evdevia.sketch.gwt.shapes.base;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

/**
 * Base class for "visible shapes", i.e. shapes that have a stroke style and
 * maybe a fill style.
 * 
 */
public class JsAbstrVisibleShape extends JsAbstrShape {

	/**
	 * Dummy constructor to prevent subclassing by anything but a native element
	 */
	protected JsAbstrVisibleShape() {
	}

	/**
	 * Returns whatever is stored under fillStyle. A visible shape need not have a fill style, so
	 * this can come back unset.
	 */
	public final native JsFillStyle getFillStyle() /*-{
		return this.fillStyle;
	}-*/;

	public final native void setFillStyle(JsFillStyle fillStyle) /*-{
		this.fillStyle = fillStyle;
	}-*/;

	public final native JsStrokeStyle getStrokeStyle() /*-{
		return this.strokeStyle;
	}-*/;

	/**
	 * The stroke style is kept alongside the fill style; visible shapes have a stroke style even
	 * when they have no fill.
	 */
	public final native void setStrokeStyle(JsStrokeStyle strokeStyle) /*-{
		this.strokeStyle = strokeStyle;
	}-*/;

}
