package org.evdevia.sketch.gwt.entities.constraints;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;

public class JsRangeConstraintRef extends JsAbstrConstraintRef {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.RangeConstraintRef";

	protected JsRangeConstraintRef() {
	}

	/**
	 * Like a position ref: it stores the constraint ID plus the constraint object as constraint_.
	 * It carries a single offset and no role.
	 */
	public static native JsRangeConstraintRef newInstance(final JsRangeConstraint _constraint, final double _offset) /*-{
		var x = {
			'@type' : 'org.evdevia.sketch.entities.constraints.RangeConstraintRef',
			constraintRef : _constraint.getId(),
			offset : _offset
		};
		x.constraint_ = _constraint;
		return x;
	}-*/;

	public final native double getOffset() /*-{
		return this.offset;
	}-*/;

}
