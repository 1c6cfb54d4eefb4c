/*
 * Declares one visit callback per model entity type, covering the geometry, palette, container and
 * constraint classes, for visitors that plug into an ExtensibleShapeVisitor as an extension.
 * Through getShapeVisitor an implementation reaches the base visitor that holds its traversal
 * state. The base visitor can in turn look the extension up by this interface's class. Every
 * callback may throw a checked exception, which propagates to the caller.
 */
package org.evdevia.sketch.entities.visitors;

import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;

public interface EntitiesVisitor extends ShapeVisitorExtension
{
    void visit(Box entity) throws Exception;
    
    void visit(RGBAColor entity) throws Exception;
    
    void visit(ColorPalette entity) throws Exception;
    
    void visit(ConstraintList entity) throws Exception;
    
    void visit(Drawing entity) throws Exception;
    
    void visit(FillStyle entity) throws Exception;
    
    void visit(FillStylePalette entity) throws Exception;
    
    void visit(Group entity) throws Exception;
    
    void visit(Layer entity) throws Exception;
    
    void visit(Page entity) throws Exception;
    
    void visit(Point entity) throws Exception;
    
    void visit(PositionConstraint entity) throws Exception;
    
    /**
     * Constraint references get their own callbacks, separate from those for the constraints
     * themselves.
     */
    void visit(PositionConstraintRef entity) throws Exception;
    
    void visit(RangeConstraint entity) throws Exception;

    void visit(RangeConstraintRef entity) throws Exception;
    
    /**
     * ShapeList is also handled by the base visitor, so an implementation may forward to it, as
     * the replacement visitor does.
     */
    void visit(ShapeList entity) throws Exception;
    
    void visit(StrokeStyle entity) throws Exception;
    
    void visit(StrokeStylePalette entity) throws Exception;
    
    void visit(TransformationMatrix entity) throws Exception;
}
