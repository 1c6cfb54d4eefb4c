package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;

/**
 * A point with an associated point style to be used in polylines. It is
 * immaterial, that the point style resource is of the type "polypoint-style" or
 * "arrowpoint-style".
 * 
 */
public class JsPolypoint extends JsAbstrEntity {
	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.PolyPoint";

	/**
	 * Dummy constructor to prevent subclassing by anything but a native
	 * element.
	 */
	protected JsPolypoint() {
	}

	/**
	 * Creates and returns a new instance of this class.
	 * 
	 * @param point
	 *            The coordinates of this point.
	 * @param pointStyle
	 *            The name of a polypoint style resource.
	 * @return
	 */
	public static final native JsPolypoint newInstance(JsPoint point,
			String pointStyle) /*-{
		return {
			type : "org.evdevia.sketch.shapes.entities.PolyPoint",
			p : point,
			pointStyle : pointStyle
		};
	}-*/;

	/**
	 * The visitor method is found by this full signature string, so its name and parameter type
	 * must match it exactly.
	 */
	public final native void accept(JsExtensibleShapeVisitor visitor) /*-{
		visitor["visitPolypoint(Lorg/evdevia/sketch/entities/shapes/JsPolypoint;)V"](this);
	}-*/;

	public final native String getPointStyle() /*-{
		return this.pointStyle;
	}-*/;

	/**
	 * The coordinates are stored under p.
	 */
	public final native JsPoint getPoint() /*-{
		return this.p;
	}-*/;

}
