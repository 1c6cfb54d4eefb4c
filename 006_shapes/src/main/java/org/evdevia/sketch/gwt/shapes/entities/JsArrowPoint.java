package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;

/**
 * A point with an associated arrow point style.
 * 
 */
public class JsArrowPoint extends JsAbstrEntity {
	/**
	 * Must stay equal to the type literal in newInstance, which repeats the string instead of
	 * using this constant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.shapes.entities.ArrowPoint";

	/**
	 * Dummy constructor to prevent subclassing by anything but a native
	 * element.
	 */
	protected JsArrowPoint() {
	}

	/**
	 * Creates and returns a new instance of this class.
	 * 
	 * @param point
	 *            The coordinates of this point.
	 * @param pointStyle
	 *            The name of an arrow point style resource.
	 * @return
	 */
	public static final native JsArrowPoint newInstance(JsPoint point,
			String pointStyle) /*-{
		return {
			type : "org.evdevia.sketch.shapes.entities.ArrowPoint",
			p : point,
			pointStyle : pointStyle
		};
	}-*/;

	/**
	 * The visitor method is found by this full signature string, so the visitor's method name and
	 * parameter type must match it exactly.
	 */
	public final native void accept(JsExtensibleShapeVisitor visitor) /*-{
		visitor["visitArrowPoint(Lorg/evdevia/sketch/entities/shapes/JsArrowPoint;)V"](this);
	}-*/;

	public final native String getPointStyle() /*-{
		return this.pointStyle;
	}-*/;

	/**
	 * The coordinates are stored under p, not point.
	 */
	public final native JsPoint getPoint() /*-{
		return this.p;
	}-*/;

}
