package org.evdevia.sketch.gwt.entities.constraints;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;

public class JsRangeConstraintRef extends JsAbstrConstraintRef {

	public static final String SHAPE_TYPE = "org.evdevia.sketch.entities.constraints.RangeConstraintRef";

	protected JsRangeConstraintRef() {
	}

	/**
	 * Like a position ref: it stores the constraint object as constraint. It carries a single
	 * offset and no role.
	 */
	public static native JsRangeConstraintRef newInstance(final JsRangeConstraint _constraint, final double _offset) /*-{
		var x = {
			shapeType : 'org.evdevia.sketch.entities.constraints.RangeConstraintRef',
			constraint : _constraint,
			offset : _offset
		};
		return x;
	}-*/;

	public final native double getOffset() /*-{
		return this.offset;
	}-*/;

}
