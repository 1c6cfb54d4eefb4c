package org.evdevia.sketch.gwt.shapes.entities;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

/**
 * Natively implemented shape for general polylines.
 * 
 */
public class JsPolyLine extends JsAbstrVisibleShape {
	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Polyline";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsPolyLine() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param fillStyle
	 * @param strokeStyle
	 * @param points
	 * @return
	 */
	public static final native JsPolyLine newInstance(String id,
			JsFillStyle fillStyle, JsStrokeStyle strokeStyle,
			JsArray<JsPolypoint> points) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.Polyline",
			id : id,
			fillStyle : fillStyle,
			strokeStyle : strokeStyle,
			points : points
		};
	}-*/;

	/**
	 * A missing points array is replaced by an empty one and stored back on the shape, so points
	 * pushed onto the result stay with the shape.
	 */
	public final native JsArray<JsPolypoint> getPoints() /*-{
		var ret = this.points;
		if (!ret) {
			ret = [];
			this.points = ret;
		}
		return ret;
	}-*/;

}
