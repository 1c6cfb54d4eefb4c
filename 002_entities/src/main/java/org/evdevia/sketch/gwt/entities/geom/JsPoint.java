package org.evdevia.sketch.gwt.entities.geom;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;

/**
 * Point in 2D space.
 */
public class JsPoint extends JsAbstrEntity {

	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.geom.Point";

	protected JsPoint() {
	}

	/**
	 * Creates a plain object whose tp field holds SHAPE_TYPE. x and y are stored as given.
	 */
	public final static native JsPoint newInstance(double x, double y) /*-{
		return {
			shapeType: @org.evdevia.sketch.gwt.entities.geom.JsPoint::SHAPE_TYPE,
			x: x,
			y: y
		};
	}-*/;
	
	public final native double getX() /*-{ return this.x; }-*/;

	public final native double getY() /*-{ return this.y; }-*/;
}
