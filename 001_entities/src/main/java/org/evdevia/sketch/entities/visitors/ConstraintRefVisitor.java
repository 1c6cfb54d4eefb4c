/*
 * Callbacks for the three constraint-reference kinds; each may throw a checked exception, which
 * propagates to whoever started the visit.
 */
package org.evdevia.sketch.entities.visitors;

import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;

public interface ConstraintRefVisitor
{
    void visit(PositionConstraintRef entity) throws Exception;

    void visit(RangeConstraintRef entity) throws Exception;

    void visit(ShapeConstraintRef entity) throws Exception;
}
