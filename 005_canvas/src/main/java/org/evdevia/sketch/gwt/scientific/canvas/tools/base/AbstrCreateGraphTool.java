/*
 * Lets the user place a graph with successive clicks and then creates it. A left press starts the
 * first handle. Each release pins the current handle and, until three handles exist, adds the next
 * one under the pointer; the third release builds the shape. A fourth, round handle rides 141
 * units right of the third so the legend width shows during placement. Mouse handlers only change
 * the shared handle set and request a redraw, and onDrawToCanvas paints from that set: a rectangle
 * preview for two handles, the full shape from three on.
 */
package org.evdevia.sketch.gwt.scientific.canvas.tools.base;

import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.AbstrCreateShapeTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeConstraintRefCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraintRef;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;

public abstract class AbstrCreateGraphTool<H extends GraphHandleSet> extends AbstrCreateShapeTool<H, JsGraph> {
    private final static JsLog log = LogEngine.getLog("AbstrCreateGraphTool");
    /**
     * World-space x offset of the fourth handle from the third. It is used when that handle is
     * created and on every move while the third handle is current.
     */
    private final static double DEFAULT_LEGEND_WIDTH = 141;
    /**
     * Fourth handle, created once the third exists. It is never current itself but follows the
     * pointer in onAugmentedMouseMove; it is null before that and after reset.
     */
    protected ShapeHandle wHandle;

    public AbstrCreateGraphTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor, IExtensibleShapeFactory shapeFactory, IShapeEditorVisitor editorVisitor) {
        super(drawVisitor, bboxVisitor, shapeFactory, editorVisitor);
    }

    protected void reset() {
        // Clearing wHandle here keeps a later placement from dragging the legend handle of an
        // earlier graph.
        super.reset();
        this.wHandle = null;
    }

    public void onDrawToCanvas(final DrawToCanvasEvent event) {
        if (log.isDebugEnabled())
            log.debug("Caught DrawToCanvasEvent. scale=[" + this.scale + "] selectionBox=[" + getHandleSet() + "]");

        if (getHandleSet() == null)
            return;
        this.scale = event.getMetric().getScale();
        final IDashCanvasContext ctx = event.getCtx();
        final BoundingBox viewport = event.getViewport();
        setUpCanvas(ctx);
        final H handles = getHandleSet();
        if (handles != null) {
            // Three or more handles preview the graph itself. Exactly two draw an outline from
            // handle 0 to handle 1, where w and h are signed differences of the two handles.
            if (handles.size() >= 3)
                paintShape(ctx);
            else if (handles.size() > 1) {
                final ShapeHandle sh1 = handles.getHandle(0);
                final ShapeHandle sh2 = handles.getHandle(1);
                final double w = sh2.getX() - sh1.getX();
                final double h = sh2.getY() - sh1.getY();
                ctx.beginPath();
                ctx.rect(sh1.getX(), sh1.getY(), w, h);
                ctx.stroke();
            }
        }

        // Handles are painted after the preview so they sit on top. ctx.restore() then resets the
        // context state so it does not carry into later drawing.
        paintHandles(ctx, viewport);

        ctx.restore();
    }

    public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
        // Releasing pins the current handle at the pointer. Trace: press and release at A pins
        // handle 0 and adds handle 1 at A. The next release at B pins handle 1 and adds handle 2
        // at B plus wHandle at B.x+141, making four. The release after that, with four handles,
        // creates the shape.
        if (curHandle != null) {
            curHandle.setX(event.getWorldX());
            curHandle.setY(event.getWorldY());
            curHandle = null;

            if (getHandleSet() != null && getHandleSet().size() < 3) {
                double x = event.getWorldX();
                double y = event.getWorldY();
                curHandle = new ShapeHandle(x, y);
                getHandleSet().addHandle(curHandle);
                if (getHandleSet().size() == 3) {
                    wHandle = new ShapeHandle(x + DEFAULT_LEGEND_WIDTH, y);
                    getHandleSet().addHandle(wHandle);
                }
            } else if (getHandleSet() != null)
                createAndRegisterShape();
        }

        // A redraw is requested on every release, even when no handle was current.
        getWorkbench().fireWorkCanvasRedraw();
    }

    public void onAugmentedMouseMove(AugmentedMouseMoveEvent event) {
        // Only moves while a handle is being placed; wHandle keeps its fixed horizontal offset
        // from the pointer.
        if (curHandle != null) {
            curHandle.setX(event.getWorldX());
            curHandle.setY(event.getWorldY());
            if (wHandle != null) {
                wHandle.setX(event.getWorldX() + DEFAULT_LEGEND_WIDTH);
                wHandle.setY(event.getWorldY());
            }

            getWorkbench().fireWorkCanvasRedraw();
        }
    }

    public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
        // only react to the left mouse button
        if (NativeEvent.BUTTON_LEFT != ((MouseDownEvent) event.getSource()).getNativeButton())
            return;

        if (log.isDebugEnabled())
            log.debug("caught mouseDownEvent...");

        // The handle set is created lazily on the first press of a placement.
        if (getHandleSet() == null)
            setHandleSet(createHandleSet());

        // A press while a handle is already current adds nothing; later handles are added on
        // release instead.
        if (curHandle == null) {
            curHandle = new ShapeHandle(event.getWorldX(), event.getWorldY());
            getHandleSet().addHandle(curHandle);
        }
    }

    protected void paintHandles(IDashCanvasContext ctx, BoundingBox viewport) {
        // Paints up to four handles by index: the first three as squares, the fourth (the legend
        // width handle) as a round one.
        if (getHandleSet() == null || getHandleSet().getHandles() == null || getHandleSet().size() == 0)
            return;

        ShapeHandle sh1 = getHandleSet().getHandle(0);
        ShapeHandle sh2 = null;
        ShapeHandle sh3 = null;
        ShapeHandle sh4 = null;
        if (getHandleSet().size() > 1)
            sh2 = getHandleSet().getHandle(1);
        if (getHandleSet().size() > 2)
            sh3 = getHandleSet().getHandle(2);
        if (getHandleSet().size() > 3)
            sh4 = getHandleSet().getHandle(3);
        if (sh1 != null)
            paintSquareHandle(ctx, sh1, false);
        if (sh2 != null)
            paintSquareHandle(ctx, sh2, false);
        if (sh3 != null)
            paintSquareHandle(ctx, sh3, false);
        if (sh4 != null)
            paintRoundHandle(ctx, sh4, false);
    }

    protected void createAndRegisterShape() {
        JsGraph shape = (JsGraph) createShape();
        // Adding the shape and binding its abscissa happen inside one GUI transaction, and the
        // finally block commits it even if a step throws.
        getWorkbench().getScenery().startGuiTransaction();
        try {
            getWorkbench().getScenery().addShapeToLayer(getWorkbench().getActiveLayerId(), shape);

            // The abscissa is linked to the active range constraint only when such a constraint
            // exists and the abscissa has a timezone. The link is made through a change command
            // raised on the abscissa.
            if (getWorkbench().getActiveRangeConstraint() != null && shape.getAbscissa().getTimezone() != null) {
                ChangeConstraintRefCmd cmd = new ChangeConstraintRefCmd(shape.getAbscissa(), null, JsRangeConstraintRef
                        .newInstance(getWorkbench().getActiveRangeConstraint(), 0.0));
                JsAbstrShape.raiseChangeEvent(shape.getAbscissa(), cmd);
            }
        } finally {
            getWorkbench().getScenery().commitGuiTransaction();
        }

        // The new graph becomes the sole selection and its editor opens. cancel() runs last, after
        // the shape has been built from the handles.
        JsShapeList selection = JsShapeList.emptyInstance();
        selection.appendShape(shape);
        getWorkbench().setSelection(selection);
        showEditor(shape);
        cancel();
    }
}
