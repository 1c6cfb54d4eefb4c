package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

/**
 * Natively implemented shape for points with associated pointStyles.
 * 
 */
public class JsStyledPoint extends JsAbstrVisibleShape {
	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.StyledPoint";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsStyledPoint() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param fillStyle
	 * @param strokeStyle
	 * @param point
	 * @param pointStyle
	 * @param symbolSize
	 * @return
	 */
	public static final native JsStyledPoint newInstance(String id,
			JsFillStyle fillStyle, JsStrokeStyle strokeStyle, JsPoint point,
			String pointStyle, double symbolSize) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.StyledPoint",
			id : id,
			fillStyle : fillStyle,
			strokeStyle : strokeStyle,
			p1 : point,
			pointStyle : pointStyle,
			symbolSize : symbolSize
		};
	}-*/;

	/**
	 * The coordinates are stored under p1, as in JsPolypoint and JsArrowPoint.
	 */
	public final native JsPoint getPoint() /*-{
		return this.p1;
	}-*/;

	public final native String getPointStyle() /*-{
		return this.pointStyle;
	}-*/;

	/**
	 * symbolSize is stored exactly as passed to newInstance.
	 */
	public final native double getSymbolSize() /*-{
		return this.symbolSize;
	}-*/;

}
