/*
 * Visitor with one callback for each constraint kind, range or position; implementors handle both
 * kinds.
 */
package org.evdevia.sketch.gwt.entities.visitors;

import org.evdevia.sketch.gwt.entities.constraints.JsPositionConstraint;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;

public interface JsConstraintVisitor {
	void visitRangeConstraint(JsRangeConstraint rangeConstraint);

	void visitPositionConstraint(JsPositionConstraint positionConstraint);
}
