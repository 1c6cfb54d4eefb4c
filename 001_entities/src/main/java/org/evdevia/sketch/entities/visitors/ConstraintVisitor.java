/*
 * Callbacks for the three constraint kinds plus the list that holds them, so one implementation
 * can handle a constraint list and its members; each callback may throw a checked exception.
 */
package org.evdevia.sketch.entities.visitors;

import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.ShapeConstraint;

public interface ConstraintVisitor
{
    void visit(PositionConstraint entity) throws Exception;
    
    void visit(RangeConstraint entity) throws Exception;
    
    void visit(ConstraintList entity) throws Exception;
    
    void visit(ShapeConstraint entity) throws Exception;
}
