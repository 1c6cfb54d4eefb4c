package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

/**
 * Natively implemented shape for rectangles, i.e. rectangles spanned by two
 * points.
 * 
 */
public class JsRectangle extends JsAbstrVisibleShape {

	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Rectangle";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsRectangle() {
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param id
	 * @param fillStyle
	 * @param strokeStyle
	 * @param p1
	 * @param p2
	 * @return
	 */
	public static final native JsRectangle newInstance(String id,
			JsFillStyle fillStyle, JsStrokeStyle strokeStyle, JsPoint p1,
			JsPoint p2) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.Rectangle",
			id : id,
			fillStyle : fillStyle,
			strokeStyle : strokeStyle,
			p1 : p1,
			p2 : p2
		};
	}-*/;

	/**
	 * The two spanning corners are stored under p1 and p2 exactly as given.
	 */
	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	public final native JsPoint getP2() /*-{
		return this.p2;
	}-*/;

}
