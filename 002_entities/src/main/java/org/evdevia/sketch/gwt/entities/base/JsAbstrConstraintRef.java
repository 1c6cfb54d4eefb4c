package org.evdevia.sketch.gwt.entities.base;

import org.evdevia.sketch.gwt.entities.constraints.JsPositionConstraintRef;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.visitors.JsConstraintRefVisitor;

/**
 * Links a constraint (stored as constraint) to a shape; both ends are read directly from the JS
 * object.
 */
public class JsAbstrConstraintRef extends JsAbstrEntity {
	protected JsAbstrConstraintRef() {
	}

	public final native JsAbstrConstraint getConstraint() /*-{
															return this.constraint;
															}-*/;

	public final native JsAbstrShape getShape()  /*-{
												return this.shape;
												}-*/;
	
	/**
	 * Dispatches on shapeType; other types are not visited.
	 */
	public final void accept(JsConstraintRefVisitor visitor) {
		if (JsRangeConstraintRef.SHAPE_TYPE.equals(getShapeType()))
			visitor.visitRangeConstraintRef((JsRangeConstraintRef) this);
		else if (JsPositionConstraintRef.SHAPE_TYPE.equals(getShapeType()))
			visitor.visitPositionConstraintRef((JsPositionConstraintRef) this);
	}
	
	
}
