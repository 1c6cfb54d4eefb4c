package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;

/**
 * One border line of a table cell; a null stroke draws nothing.
 */
public class JsCellBorder extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.TableCellBorder";

	protected JsCellBorder() {
	}

	/**
	 * @param orientation
	 *            "horizontal" or "vertical"
	 */
	public static native JsCellBorder getInstance(String id, String orientation, JsStrokeStyle stroke) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsCellBorder::SHAPE_TYPE,
			id : id,
			orientation : orientation,
			stroke : stroke
		};
	}-*/;

	public final native String getOrientation() /*-{
		return this.orientation;
	}-*/;

	public final native JsStrokeStyle getStroke() /*-{
		return this.stroke == null ? null : this.stroke;
	}-*/;

	public final native void setStroke(JsStrokeStyle stroke) /*-{
		this.stroke = stroke;
	}-*/;
}
