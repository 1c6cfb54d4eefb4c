package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

/**
 * Natively implemented shape for arcs, i.e. lines through three points. Note that
 * the midpoint is not necessarily part of the arc.
 * 
 */
public class JsArc extends JsAbstrVisibleShape {
	/**
	 * Must stay equal to the type literal written in newInstance, which repeats the string instead
	 * of using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Arc";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsArc() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param fillStyle
	 * @param strokeStyle
	 * @param p1
	 * @param p2
	 * @param p3
	 * @return
	 */
	public static final native JsArc newInstance(String id,
			JsFillStyle fillStyle, JsStrokeStyle strokeStyle, JsPoint p1,
			JsPoint p2, JsPoint p3) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.Arc",
			id : id,
			fillStyle : fillStyle,
			strokeStyle : strokeStyle,
			p1 : p1,
			p2 : p2,
			p3 : p3
		};
	}-*/;

	/**
	 * p1, p2 and p3 are stored exactly as given. The midpoint among them need not lie on the arc.
	 */
	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	public final native JsPoint getP2() /*-{
		return this.p2;
	}-*/;

	public final native JsPoint getP3() /*-{
		return this.p3;
	}-*/;

}
