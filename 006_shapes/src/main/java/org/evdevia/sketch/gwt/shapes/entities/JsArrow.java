package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.shapes.base.JsAbstrVisibleShape;

/**
 * Natively implemented shape for arrows, i.e. lines though two points with
 * additional arrows modeled as arrow points.
 * 
 */
public class JsArrow extends JsAbstrVisibleShape {
	/**
	 * Must stay equal to the type literal written in newInstance, which repeats the string instead
	 * of using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.Arrow";

	/**
	 * Dummy protected constructor for JSNI.
	 */
	protected JsArrow() {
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
	public static final native JsArrow newInstance(String id,
			JsFillStyle fillStyle, JsStrokeStyle strokeStyle, JsArrowPoint p1,
			JsArrowPoint p2) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.Arrow",
			id : id,
			fillStyle : fillStyle,
			strokeStyle : strokeStyle,
			p1 : p1,
			p2 : p2
		};
	}-*/;

	/**
	 * Each end is a JsArrowPoint with its own point style, so the two ends can be styled
	 * independently.
	 */
	public final native JsArrowPoint getP1() /*-{
		return this.p1;
	}-*/;

	public final native JsArrowPoint getP2() /*-{
		return this.p2;
	}-*/;

}
