/*
 * Visitor with one callback for each kind of constraint reference, range or position, so a caller
 * handles each kind separately.
 */
package org.evdevia.sketch.gwt.entities.visitors;

import org.evdevia.sketch.gwt.entities.constraints.JsPositionConstraintRef;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;

public interface JsConstraintRefVisitor {
	void visitRangeConstraintRef(JsRangeConstraintRef rangeConstraintRef);

	void visitPositionConstraintRef(JsPositionConstraintRef positionConstraintRef);
}
