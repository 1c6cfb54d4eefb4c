/*
 * Works out the screen bounds of arc, ellipse and text handle sets while they are being edited. It
 * does not measure the handles itself. Each method builds a temporary shape entity from the
 * current handle positions. It then passes that entity to the bounding-box visitor held by the
 * base manipulator visitor. In this way the box grows to cover the shape as it would look with its
 * present handles. The base visitor is shared, and the constructor registers this object with it,
 * so the base visitor accumulates the results.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArcHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.EllipseHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.TextHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.IShapeHandleSetVisitor;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsText;

public class ShapeManipulatorBoundingBoxVisitorExtension implements IShapeHandleSetVisitor {

    private final ManipulatorBoundingBoxVisitor baseVisitor;

    public ShapeManipulatorBoundingBoxVisitorExtension(ManipulatorBoundingBoxVisitor baseVisitor) {
        this.baseVisitor = baseVisitor;
        // Registering in the constructor means that creating the extension is enough to attach it
        // to the base visitor, under this fixed key.
        this.baseVisitor.setExtension("visibleShapesVisitor", this);
    }

    public IExtensiblePointHandleSetVisitor getExtensibleVisitor() {
        return baseVisitor;
    }

    @Override
    public void visitArcHandleSet(ArcHandleSet handleSet) {
        ShapeHandle sh1 = handleSet.getHandle(0);
        ShapeHandle sh2 = handleSet.getHandle(1);
        ShapeHandle sh3 = handleSet.getHandle(2);
        // If any of the three handles is missing, nothing is added to the bounds and the visit
        // ends quietly.
        if (sh1 == null || sh2 == null || sh3 == null) {
            return;
        }
        // The first three constructor arguments are null because only the geometry matters here.
        // The temporary arc exists only so that it can be measured.
        JsArc tmpArc = JsArc.newInstance(null, null, null, sh1.getPoint(), sh2.getPoint(), sh3.getPoint());
        tmpArc.accept(baseVisitor.getBoundingBoxVisitor());
    }

    @Override
    public void visitEllipseHandleSet(EllipseHandleSet handleSet) {
        ShapeHandle sh1 = handleSet.getHandle(0);
        ShapeHandle sh2 = handleSet.getHandle(1);
        ShapeHandle sh3 = handleSet.getHandle(2);
        if (sh1 == null || sh2 == null || sh3 == null) {
            return;
        }
        // The axes are stored as vectors from handle 0, which acts as the centre. For example, a
        // centre at (10,10) with handle 1 at (15,10) gives mxx=5 and mxy=0.
        double mxx = sh2.getX() - sh1.getX();
        double mxy = sh2.getY() - sh1.getY();
        double myx = sh3.getX() - sh1.getX();
        double myy = sh3.getY() - sh1.getY();
        JsEllipse tmpEllipse = JsEllipse.newInstance(null, null, null, sh1.getPoint(), mxx, mxy, myx, myy);
        tmpEllipse.accept(baseVisitor.getBoundingBoxVisitor());
    }

    @Override
    public void visitTextHandleSet(TextHandleSet handleSet) {
        ShapeHandle sh1 = handleSet.getHandle(0);
        // Text cannot be measured without both its content and its font, so the bounds are left
        // unchanged when either one is null.
        if (sh1 == null || handleSet.getText() == null || handleSet.getFont() == null) {
            return;
        }

        JsText tmpTxt = JsText.newInstance(null, sh1.getPoint(), null, handleSet.getText(), handleSet.getFont(),
                handleSet.getFontSize(), handleSet.getAlign(), handleSet.getAngle(), handleSet.getLineSkip(), 1);
        tmpTxt.accept(baseVisitor.getBoundingBoxVisitor());
    }

}
