/*
 * Lets the user place a table by picking two corner points with the left mouse button, showing a
 * preview until the table is built, styled, added and selected. A mouse down starts the handle set
 * and its first handle, mouse moves drag the current handle, and each mouse up pins it. After the
 * first release, a second handle appears at the release point and follows the pointer. The release
 * that finds two handles creates the table. createShape normalizes the corners and adds column and
 * row handles before the factory reads the handle set.
 */
package org.evdevia.sketch.gwt.scientific.canvas.tools;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.dom.client.MouseDownEvent;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;
import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.tools.base.AbstrCreateShapeTool;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.AddColorCmd;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.TableHandleSet;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;

public class TableCreateTool extends AbstrCreateShapeTool<TableHandleSet, JsTable> {

    /**
     * Amount subtracted from the normalized corner y to place the first row handle in createShape.
     */
    private static final double ROW_HEIGHT = 25;
    private static final JsLog log = LogEngine.getLog("TableCreateTool");

    public TableCreateTool(
            IManipulatorDrawVisitor drawVisitor,
            IManipulatorBoundingBoxVisitor bboxVisitor,
            IExtensibleShapeFactory shapeFactory) {
        super(drawVisitor, bboxVisitor, shapeFactory);
    }

    public TableCreateTool(
            IManipulatorDrawVisitor drawVisitor,
            IManipulatorBoundingBoxVisitor bboxVisitor,
            IExtensibleShapeFactory shapeFactory,
            IShapeEditorVisitor editorVisitor) {
        super(drawVisitor, bboxVisitor, shapeFactory, editorVisitor);
    }

    /**
     * Only the left button counts. The handle set is created on the first press. A handle is added
     * only when none is being placed, so a press while the second corner follows the pointer adds
     * nothing, and the release after it finishes the table.
     */
    @Override
    public void onAugmentedMouseDown(AugmentedMouseDownEvent event) {
        // only react on the left mouse button
        if (NativeEvent.BUTTON_LEFT != ((MouseDownEvent) event.getSource()).getNativeButton()) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("caught mouseDownEvent...");
        }
        if (getHandleSet() == null)
            setHandleSet(createHandleSet());
        if (curHandle == null) {
            curHandle = new ShapeHandle(event.getWorldX(), event.getWorldY());
            getHandleSet().addHandle(curHandle);
        }
    }

    /**
     * Drags whichever handle is current and redraws the work canvas. That is the first corner
     * while the first press is held, or the second corner after the first release. With no current
     * handle, moves are ignored.
     */
    @Override
    public void onAugmentedMouseMove(AugmentedMouseMoveEvent event) {
        if (curHandle != null) {
            curHandle.setX(event.getWorldX());
            curHandle.setY(event.getWorldY());
            getWorkbench().fireWorkCanvasRedraw();
        }
    }

    /**
     * Pins the current handle at the release point. With fewer than two handles, a second handle
     * is added there and made current so it follows the pointer. Once two handles exist, the table
     * is created. A release with no current handle only redraws.
     */
    @Override
    public void onAugmentedMouseUp(AugmentedMouseUpEvent event) {
        if (curHandle != null) {
            curHandle.setX(event.getWorldX());
            curHandle.setY(event.getWorldY());
            curHandle = null;
            if (getHandleSet() != null && getHandleSet().size() < 2) {
                curHandle = new ShapeHandle(event.getWorldX(), event.getWorldY());
                getHandleSet().addHandle(curHandle);
            } else if (getHandleSet() != null) {
                createAndRegisterShape();
            }
        }
        getWorkbench().fireWorkCanvasRedraw();
    }

    @Override
    public void onDrawToCanvas(DrawToCanvasEvent event) {
        if (log.isDebugEnabled()) {
            log.debug("Caught DrawToCanvasEvent. scale=["+this.scale+"] selectionBox=["+getHandleSet()+"]");
        }

        if (getHandleSet() == null)
            return;
        // The scale is taken from the event's metric here, so the debug line above logs the
        // previous value.
        scale = event.getMetric().getScale();
        final IDashCanvasContext ctx = event.getCtx();
        setUpCanvas(ctx);
        

        final TableHandleSet handles = getHandleSet();
        if (handles != null) {
            // Two handles mean the second corner is being placed, so paintShape draws the preview.
            if (handles.size() >= 2) {
                paintShape(ctx);
            }
            else if(handles.size() > 1) {
                final ShapeHandle sh1 = handles.getHandle(0);
                final ShapeHandle sh2 = handles.getHandle(1);
                double w = sh2.getX() - sh1.getX();
                double h = sh2.getY() - sh1.getY();
                ctx.beginPath();
                ctx.rect(sh1.getX(), sh1.getY(), w, h);
                ctx.stroke();
                
            }
        }
        // Handles are painted after the preview, so they are drawn over it.
        paintHandles(ctx);

        ctx.restore();
    }

    /**
     * Draws square markers for at most the first two handles. With no handle set, a null handle
     * list or zero handles, it draws nothing.
     */
    protected void paintHandles(IDashCanvasContext ctx) {
        if(getHandleSet() == null || getHandleSet().getHandles() == null || getHandleSet().size() == 0)
            return;
        final ShapeHandle sh1;
        ShapeHandle sh2 = null;

        sh1 = getHandleSet().getHandle(0);
        if (getHandleSet().size() > 1)
            sh2 = getHandleSet().getHandle(1);

        if (sh1 != null) {
            paintSquareHandle(ctx, sh1, false);
        }
        if (sh2 != null) {
            paintSquareHandle(ctx, sh2, false);
        }
    }

    @Override
    protected TableHandleSet createHandleSet() {
        return new TableHandleSet();
    }


    @Override
    protected JsTable createShape() {
        final TableHandleSet handleSet = getHandleSet();
        final ShapeHandle sh1 = handleSet.getHandle(0);
        final ShapeHandle sh2 = handleSet.getHandle(1);
        // Calculate outer coordinates of bounding box.
        double y = Math.max(sh1.getY(), sh2.getY());
        double x = Math.min(sh1.getX(), sh2.getX());
        final double w = Math.abs(sh1.getX() - sh2.getX());
        final double h = Math.abs(sh1.getY() - sh2.getY());
        // The corners are rewritten in place: the first becomes (min x, max y) and the second (max
        // x, min y), whatever order they were clicked in. Example: clicks at (50,10) then (10,40)
        // give x=10, y=40, w=40 and h=30, so sh1 becomes (10,40) and sh2 becomes (50,10).
        sh1.setX(x);
        sh1.setY(y);
        sh2.setX( x + w);
        sh2.setY( y-h);

        // Both column handles sit 20 units above y, one at the middle of the width and one at the
        // right edge. In the example they land at (30,60) and (50,60).
        final ShapeHandle shc1 =  new ShapeHandle(x+w/2, y + 20);
        final ShapeHandle shc2 =  new ShapeHandle(x + w, y + 20);
        handleSet.addColHandle(0, shc1);
        handleSet.addColHandle(1, shc2);

        // One row handle is placed 20 left of x and ROW_HEIGHT less than y, which is (-10,15) in
        // the example.
        final ShapeHandle shr1 =  new ShapeHandle(x - 20, y - ROW_HEIGHT);
        handleSet.addRowHandle(0, shr1);

        final String newId = getWorkbench().getScenery().getIdGenerator().
                generateId(JsTable.class);
        // The factory reads the handle set, so the normalization and the column and row handles
        // above must come before this call.
        final JsTable shape = (JsTable) getShapeFactory().createShape(newId, handleSet, "org.evdevia.sketch.scientific.entities.Table");

        // Cell text takes the active fill colour. If there is no fill, or the fill has no colour,
        // a colour is generated from (0.0, 0.0, 0.0, 1.0) and added to the scenery palette through
        // an AddColorCmd before it is used.
        JsFillStyle activeFill = getWorkbench().getActiveFillStyle();
        JsColor defaultColor = activeFill != null ? activeFill.getColor() : null;
        if (defaultColor == null) {
            defaultColor = getWorkbench().getScenery().generateColor(0.0, 0.0, 0.0, 1.0);
            getWorkbench().getScenery().changeColorPalette(
                    new AddColorCmd(getWorkbench().getScenery().getColorPalette(), defaultColor));
        }

        final JsArray<JsAbstrTableCell> cells = shape.getCells();
        for(int ci=0; ci < cells.length(); ci++) {
            final JsAbstrTableCell cell = cells.get(ci);
            cell.setTextColor(defaultColor);
        }

        // Each border in every inner array of the border grid gets the workbench's active stroke
        // style.
        JsStrokeStyle defaultStroke = getWorkbench().getActiveStrokeStyle();
        final JsArray<JsArray<JsCellBorder>> cellBorders = shape.getCellBorders();
        for(int cbi=0; cbi < cellBorders.length(); cbi++) {
            final JsArray<JsCellBorder> rows = cellBorders.get(cbi);
            for(int cbj = 0; cbj < rows.length(); cbj++) {
                final JsCellBorder cellBorder = rows.get(cbj);
                cellBorder.setStroke(defaultStroke);
            }
        }
        return shape;
    }

    /**
     * Adds the new table to the active layer inside a GUI transaction. The commit sits in finally,
     * so the transaction is closed even if adding throws. The table then becomes the only selected
     * shape, and its editor is shown before cancel() is called.
     */
    protected void createAndRegisterShape() {
        final JsTable shape = createShape();
        getWorkbench().getScenery().startGuiTransaction();
        try {
            getWorkbench().getScenery().addShapeToLayer(getWorkbench().getActiveLayerId(), shape);
        }
        finally {
            getWorkbench().getScenery().commitGuiTransaction();
        }
        final JsShapeList selection = JsShapeList.emptyInstance();
        selection.appendShape(shape);
        getWorkbench().setSelection(selection);

        showEditor(shape);
        cancel();
    }
}
