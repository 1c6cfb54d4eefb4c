/*
 * Draws the preview outline of arc, ellipse and text shapes while their handles are being dragged.
 * It registers itself on the shared manipulator draw visitor and uses that visitor's canvas set-up
 * and stroke style. Each method rebuilds the shape from the current handle positions and strokes
 * it onto the context returned by setUpCanvas. It then calls restore so that transforms and styles
 * do not carry over into the next drawing.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasArc;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.TextDrawVisitorHelper;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasArcHelper;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasEllipseHelper;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArcHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.EllipseHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.TextHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.IShapeHandleSetVisitor;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;

public class ShapeManipulatorDrawVisitorExtension implements IShapeHandleSetVisitor {

    private final ManipulatorDrawVisitor baseVisitor;

    public ShapeManipulatorDrawVisitorExtension(ManipulatorDrawVisitor baseVisitor) {
        this.baseVisitor = baseVisitor;
        this.baseVisitor.setExtension("visibleShapesVisitor", this);
    }

    public IExtensiblePointHandleSetVisitor getExtensibleVisitor() {
        return baseVisitor;
    }

    @Override
    public void visitArcHandleSet(ArcHandleSet handleSet) {
        // Handles 0, 1 and 2 are copied into new points in that order, which fixes the order in
        // which the arc passes through them.
        JsPoint p1 = JsPoint.newInstance(handleSet.getHandle(0).getX(), handleSet.getHandle(0).getY());
        JsPoint p2 = JsPoint.newInstance(handleSet.getHandle(1).getX(), handleSet.getHandle(1).getY());
        JsPoint p3 = JsPoint.newInstance(handleSet.getHandle(2).getX(), handleSet.getHandle(2).getY());

        JsArc tArc = JsArc.newInstance("tmp", null, null, p1, p2, p3);

        // The 0.001 is the tolerance handed to the helper. When the helper returns null, the three
        // points are joined by two straight segments instead of a circular arc.
        CanvasArc ca = CanvasArcHelper.fromArc(tArc, 0.001);

        IDashCanvasContext ctx = baseVisitor.setUpCanvas();
        if (ca == null) {
            ctx.beginPath();
            ctx.moveTo(p1.getX(), p1.getY());
            ctx.lineTo(p2.getX(), p2.getY());
            ctx.lineTo(p3.getX(), p3.getY());
            ctx.stroke();
        } else {
            ctx.beginPath();
            // Centre, radius, the two angles and the direction all come from the computed
            // CanvasArc, so the preview matches the arc entity that was built.
            ctx.arc(ca.getCenter().getX(), ca.getCenter().getY(), ca.getR(), ca.getAngle1(), ca.getAngle2(),
                    ca.isAntiClockWise());
            ctx.stroke();
        }
        ctx.restore();

    }

    @Override
    public void visitEllipseHandleSet(EllipseHandleSet handleSet) {
        // The variable names do not follow the handle numbers: sh2 is handle 0, the centre, while
        // sh1 and sh3 are handles 1 and 2, the ends of the two axes.
        ShapeHandle sh1 = handleSet.getHandle(1);
        ShapeHandle sh2 = handleSet.getHandle(0); // center
        ShapeHandle sh3 = handleSet.getHandle(2);
        IDashCanvasContext ctx = baseVisitor.setUpCanvas();
        // The axis vectors are measured from the centre handle, the same way the bounding-box
        // extension measures them.
        double mxx = sh1.getX() - sh2.getX();
        double mxy = sh1.getY() - sh2.getY();
        double myx = sh3.getX() - sh2.getX();
        double myy = sh3.getY() - sh2.getY();
        JsEllipse tmpEllipse = JsEllipse.newInstance(null, null, null, sh2.getPoint(), mxx, mxy, myx, myy);
        ctx.beginPath();
        // The two axis guide lines and the ellipse go into one path, so the single stroke below
        // draws all of them with the same style.
        ctx.moveTo(sh1.getX(), sh1.getY());
        ctx.lineTo(sh2.getX(), sh2.getY());
        ctx.lineTo(sh3.getX(), sh3.getY());
        CanvasEllipseHelper.drawEllipse(ctx, tmpEllipse);

        ctx.stroke();
        ctx.restore();

    }

    @Override
    public void visitTextHandleSet(TextHandleSet handleSet) {
        ShapeHandle sh = handleSet.getHandle(0);
        IDashCanvasContext ctx = baseVisitor.setUpCanvas();
        // The origin is moved to the anchor handle first. The flip and the rotation then act
        // around the anchor rather than around the canvas origin.
        ctx.translate(sh.getX(), sh.getY());
        ctx.transform(1, 0, 0, -1, 0, 0); // invert y
        if (handleSet.getAngle() != 0) {
            ctx.rotate(Math.toRadians(handleSet.getAngle()));
        }

        TextDrawVisitorHelper textDrawHelper = new TextDrawVisitorHelper();
        textDrawHelper.setCtx(ctx);
        textDrawHelper.setLineSkip(handleSet.getLineSkip());
        // The text preview takes the manipulator's stroke colour, not a colour stored with the
        // text.
        textDrawHelper.setColor(baseVisitor.getStrokeStyle());
        textDrawHelper.setFontSize(handleSet.getFontSize());

        textDrawHelper.setPSFont(handleSet.getFont());
        if (handleSet.getAlign() != null) {
            // The align string must have the form "valign-halign". For example, "top-left" gives
            // align "left" and valign "top". A value with no hyphen would leave index 1 out of
            // range.
            textDrawHelper.setAlign(handleSet.getAlign().split("-")[1]);
            textDrawHelper.setValign(handleSet.getAlign().split("-")[0]);
        }
        // The text content is visited into the helper first, so drawMe has the lines it needs to
        // render.
        handleSet.getText().accept(textDrawHelper);
        textDrawHelper.drawMe();
        ctx.restore();
    }

}
