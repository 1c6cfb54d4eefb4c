package org.evdevia.sketch.gwt.shapes.entities;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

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
			shapeType : "org.evdevia.sketch.shapes.entities.PolyPoint",
			p1 : point,
			pointStyle : pointStyle
		};
	}-*/;

	/**
	 * Visited by the visitor's visible shapes extension.
	 */
	public final void accept(JsExtensibleShapeVisitor visitor) {
		((JsVisibleShapesVisitor) visitor.getExtension(JsVisibleShapesVisitor.EXTENSION_KEY)).visitPolypoint(this);
	}

	public final native String getPointStyle() /*-{
		return this.pointStyle;
	}-*/;

	/**
	 * The coordinates are stored under p1.
	 */
	public final native JsPoint getPoint() /*-{
		return this.p1;
	}-*/;

}
