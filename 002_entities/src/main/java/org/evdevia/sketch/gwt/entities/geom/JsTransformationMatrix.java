package org.evdevia.sketch.gwt.entities.geom;

import org.evdevia.sketch.gwt.entities.base.JsAbstrEntity;

/**
 * A transformation matrix describes how to transform a point in local 2D
 * coordinates into global coordinates.
 */
public class JsTransformationMatrix extends JsAbstrEntity {

	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.geom.TransformationMatrix";

	protected JsTransformationMatrix() {
	}

	/**
	 * Returns a new matrix that applies this first and then other, leaving both unchanged.
	 * Example: this translates by dx=1 and other scales by 2, so the result has mxx=2 and dx=2.
	 */
	public final native JsTransformationMatrix append(JsTransformationMatrix other) /*-{
		var mtx = this;

		var mxx = other.mxx * mtx.mxx + other.mxy * mtx.myx;
		var mxy = other.mxx * mtx.mxy + other.mxy * mtx.myy;
		var myx = other.myx * mtx.mxx + other.myy * mtx.myx;
		var myy = other.myx * mtx.mxy + other.myy * mtx.myy;

		var dx = other.mxx * mtx.dx + other.mxy * mtx.dy + other.dx;
		var dy = other.myx * mtx.dx + other.myy * mtx.dy + other.dy;

		var other = {
			shapeType : @org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix::SHAPE_TYPE,
			mxx : mxx,
			mxy : mxy,
			myx : myx,
			myy : myy,
			dx : dx,
			dy : dy
		};

		return other;
	}-*/;

	public final static native JsTransformationMatrix newInstance(double mxx,
			double mxy, double myx, double myy, double dx, double dy) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix::SHAPE_TYPE,
			mxx : mxx,
			mxy : mxy,
			myx : myx,
			myy : myy,
			dx : dx,
			dy : dy
		};
	}-*/;

	public final native double getDx() /*-{ return this.dx; }-*/;

	public final native double getDy() /*-{ return this.dy; }-*/;

	public final native double getMxx() /*-{ return this.mxx; }-*/;

	public final native double getMxy() /*-{ return this.mxy; }-*/;

	public final native double getMyx() /*-{ return this.myx; }-*/;

	public final native double getMyy() /*-{ return this.myy; }-*/;

	/**
	 * Determinant of the 2x2 part. When it is zero, itransform divides by zero and yields Infinity
	 * or NaN coordinates.
	 */
	public final double getDet() {
		return getMxx() * getMyy() - getMxy() * getMyx();
	}

	/**
	 * Example: any rotation combined with scale 2 gives det=4 and scale=2.
	 */
	public final double getScale() {
		return Math.sqrt(Math.abs(getDet()));
	}

	/**
	 * Rotation in degrees from the first column, from -180 to 180.
	 */
	public final double getAngle() {
		return Math.toDegrees(Math.atan2(getMyx(), getMxx()));
	}

	/**
	 * The result is a point as JsPoint.newInstance makes it.
	 */
	public final native JsPoint transform(JsPoint point) /*-{
		var mtx = this;
		var p = {
			shapeType : @org.evdevia.sketch.gwt.entities.geom.JsPoint::SHAPE_TYPE,
			x : mtx.mxx * point.x + mtx.mxy * point.y + mtx.dx,
			y : mtx.myx * point.x + mtx.myy * point.y + mtx.dy
		};
		return p;
	}-*/;

	public final native JsPoint transform(double x, double y)  /*-{
		var mtx = this;
		var p = {
			shapeType : @org.evdevia.sketch.gwt.entities.geom.JsPoint::SHAPE_TYPE,
			x : mtx.mxx * x + mtx.mxy * y + mtx.dx,
			y : mtx.myx * x + mtx.myy * y + mtx.dy
		};
		return p;
	}-*/;
	
	/**
	 * Inverse of transform: subtracts the translation first, then applies the inverse of the 2x2
	 * part.
	 */
	public final native JsPoint itransform(double x, double y) /*-{
		var mtx = this;

		x = x - mtx.dx;
		y = y - mtx.dy;

		var det = mtx.mxx * mtx.myy - mtx.mxy * mtx.myx;

		var p = {
			shapeType : @org.evdevia.sketch.gwt.entities.geom.JsPoint::SHAPE_TYPE,
			x : (mtx.myy * x - mtx.mxy * y) / det,
			y : (mtx.mxx * y - mtx.myx * x) / det
		};

		return p;
	}-*/;
	
	public final native JsPoint itransform(JsPoint point) /*-{
		var mtx = this;

		var x = point.x - mtx.dx;
		var y = point.y - mtx.dy;

		var det = mtx.mxx * mtx.myy - mtx.mxy * mtx.myx;

		var p = {
			shapeType : @org.evdevia.sketch.gwt.entities.geom.JsPoint::SHAPE_TYPE,
			x : (mtx.myy * x - mtx.mxy * y) / det,
			y : (mtx.mxx * y - mtx.myx * x) / det
		};

		return p;
	}-*/;
}
