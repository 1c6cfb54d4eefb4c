package org.evdevia.sketch.gwt.entities.constraints;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;

public class JsPositionConstraintRef extends JsAbstrConstraintRef {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.PositionConstraintRef";

	protected JsPositionConstraintRef() {
	}

	/**
	 * constraintRef holds only the constraint's ID. The constraint object itself is attached
	 * separately as constraint_.
	 */
	public static native JsPositionConstraintRef newInstance(final JsPositionConstraint _constraint, final double _x, final double _y, final int _role) /*-{
		var x = {
			'@type' : 'org.evdevia.sketch.entities.constraints.PositionConstraintRef',
			constraintRef : _constraint.getId(),
			role : _role,
			xOffset : _x,
			yOffset : _y
		};
		x.constraint_ = _constraint;
		return x;
	}-*/;

	public final native double getXOffset() /*-{
		return this.xOffset;
	}-*/;

	public final native double getYOffset() /*-{
		return this.yOffset;
	}-*/;

	public final native int getRole() /*-{
		return this.role;
	}-*/;

}
