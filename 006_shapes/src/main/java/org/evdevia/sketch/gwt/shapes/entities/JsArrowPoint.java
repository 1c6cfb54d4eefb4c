package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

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
	 * @param size
	 *            The size of the arrow head.
	 * @return
	 */
	public static final native JsArrowPoint newInstance(JsPoint point,
			String pointStyle, double size) /*-{
		return {
			shapeType : "org.evdevia.sketch.shapes.entities.ArrowPoint",
			p1 : point,
			pointStyle : pointStyle,
			size : size
		};
	}-*/;

	/**
	 * Visited by the visitor's visible shapes extension.
	 */
	public final void accept(JsExtensibleShapeVisitor visitor) {
		((JsVisibleShapesVisitor) visitor.getExtension(JsVisibleShapesVisitor.EXTENSION_KEY)).visitArrowPoint(this);
	}

	public final native String getPointStyle() /*-{
		return this.pointStyle;
	}-*/;

	/**
	 * The coordinates are stored under p1, not point.
	 */
	public final native JsPoint getPoint() /*-{
		return this.p1;
	}-*/;

	public final native double getSize() /*-{
		return this.size;
	}-*/;

}
