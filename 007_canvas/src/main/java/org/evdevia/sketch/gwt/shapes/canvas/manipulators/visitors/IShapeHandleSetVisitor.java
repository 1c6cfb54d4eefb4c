/*
 * Declares the callbacks that a point-handle-set visitor extension provides for the arc, ellipse
 * and text handle sets, so these types can be visited through the shared extension mechanism.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IPointHandleSetVisitorExtension;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArcHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.EllipseHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.TextHandleSet;

public interface IShapeHandleSetVisitor extends IPointHandleSetVisitorExtension {

    /**
     * Each callback is called with the concrete handle set being visited, and an implementation
     * reads its handles from that set.
     */
    void visitArcHandleSet(ArcHandleSet handleSet);

    void visitEllipseHandleSet(EllipseHandleSet handleSet);

    void visitTextHandleSet(TextHandleSet handleSet);

}
