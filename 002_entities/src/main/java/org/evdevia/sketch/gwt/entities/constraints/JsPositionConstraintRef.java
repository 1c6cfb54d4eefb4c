package org.evdevia.sketch.gwt.entities.constraints;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;

public class JsPositionConstraintRef extends JsAbstrConstraintRef {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.PositionConstraintRef";

	protected JsPositionConstraintRef() {
	}

	/**
	 * constraint holds the constraint object; JSON carries its ID instead.
	 */
	public static native JsPositionConstraintRef newInstance(final JsPositionConstraint _constraint, final double _x, final double _y, final int _role) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.constraints.PositionConstraintRef',
			constraint : _constraint,
			role : _role,
			xOffset : _x,
			yOffset : _y
		};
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
