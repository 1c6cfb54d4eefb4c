package org.evdevia.sketch.gwt.entities.constraints;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;

/**
 * A simple point given by a position. It does not itself emit any shapes to
 * the application, but it is referenced by shapes in order to define their
 * position.
 *
 */
public class JsPositionConstraint extends JsAbstrConstraint {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.PositionConstraint";

	protected JsPositionConstraint() {
	}

	public static native JsPositionConstraint newInstance(final String _id, final String _label, final double _x, final double _y) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.constraints.PositionConstraint',
			id : _id,
			ownReferenceCount : 0,
			referenceCount : 0,
			label : _label,
			x : _x,
			y : _y
		};
		return x;
	}-*/;

	/**
	 * Changes the given constraint in place. Its id and reference counts stay as they were, and x
	 * and y are written without a type check.
	 */
	public static native void update(final JsAbstrConstraint constraint, final String _label, final double _x,
			final double _y) /*-{
		constraint.label = _label;
		constraint.x = _x;
		constraint.y = _y;
	}-*/;

	/**
	 * True only when both x and y are defined.
	 */
	public final native boolean hasX() /*-{
		return (this.x !== undefined && this.y !== undefined);
	}-*/;

	public final native double getX() /*-{
		return this.x;
	}-*/;

	public final native boolean hasY() /*-{
		return (this.x !== undefined && this.y !== undefined);
	}-*/;

	public final native double getY() /*-{
		return this.y;
	}-*/;

}
