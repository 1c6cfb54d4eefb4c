/*
 * Turns handle drags on graphs and tables into change commands on the shapes. It registers itself
 * as the scientific extension of a base point-movement visitor and reads transformed handle
 * positions from it. The commands it collects are then raised on the shape by ShapeChangeHelper.
 * Graphs map four handles to corner points, legend position and legend width. Tables map two
 * corner handles and clip column widths and row heights to the dragged size, and all other
 * scientific shape types are ignored.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.JsArrayNumber;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesApplyPointMovementVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.TableHandleSet;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

public class ScientificApplyPointMoveVisitor implements JsScientificShapesVisitor {
    private final static JsLog log = LogEngine.getLog("ScientificApplyPointMoveVisitor");
    private final EntitiesApplyPointMovementVisitor bv;

    public ScientificApplyPointMoveVisitor(EntitiesApplyPointMovementVisitor bv) {
        // Registering under this key attaches the visitor to bv, and getExtensibleVisitor hands
        // the same bv back.
        this.bv = bv;
        this.bv.setExtension("scientificShapesVisitor", this);
    }

    @Override
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return bv;
    }

    /**
     * Axis, caption, data set, grid metric and the cell types produce no commands; only graphs and
     * tables react to point moves.
     */
    @Override
    public void visitAxis(JsAxis axis) {
    }

    @Override
    public void visitCaption(JsCaption caption) {
    }

    @Override
    public void visitDataSet(JsDataSet dataset) {
    }

    @Override
    public void visitGraph(JsGraph graph) {
        // Handles 0 and 1 give p1 and p2, and handle 2 gives the legend point p3. The x gap from
        // handle 2 to handle 3 is the legend width.
        bv.switchToParentScope(graph);
        JsPoint lp1 = bv.getXFHandlePos(2);
        JsPoint lp2 = bv.getXFHandlePos(3);
        double lw = lp2.getX() - lp1.getX();
        List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
        ShapeChangeHelper.changeIfMoved(cmds, graph, "p1", bv.getXFHandlePos(0));
        ShapeChangeHelper.changeIfMoved(cmds, graph, "p2", bv.getXFHandlePos(1));
        ShapeChangeHelper.changeIfMoved(cmds, graph, "p3", lp1);
        // Legend width is updated only when it is at least 50 and differs from the current value
        // by 1e-8 or more. E.g. handle 2 at x=100 and handle 3 at x=241 give 141. Dragging handle
        // 3 to x=130 gives 30, so the width stays as it was.
        if (lw >= 50 && Math.abs(graph.getLegendWidth() - lw) >= 1.e-8)
            cmds.add(new ChangeDoublePropertyCmd(graph, "legendWidth", lw));
        ShapeChangeHelper.raiseChanges(cmds, graph);
    }

    @Override
    public void visitGridMetric(JsGridMetric gridMetric) {
    }

    @Override
    public void visitTable(JsTable table) {
        log.debug("Called ScientificApplyPointMoveVisitor");
        bv.switchToParentScope(table);
        // Handles 0 and 1 are opposite corners, and their absolute x and y distances bound the new
        // column and row sizes.
        JsPoint lp1 = bv.getXFHandlePos(0);
        JsPoint lp2 = bv.getXFHandlePos(1);
        List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();

        TableHandleSet ths = (TableHandleSet) bv.getPointHandleSet();
        // The handle set already may have changed column- and rowheights
        // though the outhandlelines dont change
        double[] colWidths = ths.calcColWidths();
        double colSum = 0;
        JsArrayNumber newCols = (JsArrayNumber) JsArrayNumber.createArray();
        double allowedWidth=Math.abs(lp2.getX()-lp1.getX());
        double allowedHeight=Math.abs(lp2.getY()-lp1.getY());
        int c;
        // Produces one width per existing table column, taken from the handle set while it has
        // values and then from the table; extra handle-set values are dropped. Each width is
        // clipped to what is left after the earlier columns, and colSum adds the unclipped widths.
        // E.g. allowed 100 and widths 60, 60, 30 give 60, 40, 0.
        for (c = 0; c < colWidths.length && c < table.getColWidths().length(); c++) {
        	double allowedRemainingWidth=Math.max(allowedWidth-colSum, 0);
        	newCols.set(c, Math.min(colWidths[c], allowedRemainingWidth));
            colSum += colWidths[c];
            log.debug("1: Registered colWidth " + colWidths[c]);
        }
        for (; c < table.getColWidths().length(); c++) {
        	double allowedRemainingWidth=Math.max(allowedWidth-colSum, 0);
            newCols.set(c, Math.min(table.getColWidths().get(c),allowedRemainingWidth));
            colSum += table.getColWidths().get(c);
            log.debug("2: Registered colWidth " + table.getColWidths().get(c));
        }
        double[] rowHeights = ths.calcRowHeights();
        double rowSum = 0;
        JsArrayNumber newRows = (JsArrayNumber) JsArrayNumber.createArray();
        // Rows follow the same two-source, clip-to-remaining rule against the allowed height, with
        // c reused as the row index.
        for (c = 0; c < rowHeights.length && c < table.getRowHeights().length(); c++) {
        	double allowedRemainingHeight=Math.max(allowedHeight-rowSum, 0);
        	newRows.set(c, Math.min(rowHeights[c], allowedRemainingHeight));
            rowSum += rowHeights[c];
            log.debug("3: Registered rowHeight " + rowHeights[c]);
        }
        for (; c < table.getRowHeights().length(); c++) {
        	double allowedRemainingHeight=Math.max(allowedHeight-rowSum, 0);
            newRows.set(c, Math.min(table.getRowHeights().get(c),allowedRemainingHeight));
            rowSum += table.getRowHeights().get(c);
            log.debug("4: Registered rowHeight " + table.getRowHeights().get(c));
        }

        // p1 takes handle 0's x with handle 1's y and p2 the reverse, so the stored corners cross
        // the handle pair.
        ShapeChangeHelper.changeIfMoved(cmds, table, "p1", JsPoint.newInstance(lp1.getX(), lp2.getY()));
        ShapeChangeHelper.changeIfMoved(cmds, table, "p2", JsPoint.newInstance(lp2.getX(), lp1.getY()));
        ShapeChangeHelper.changeIfModified(cmds, table, "colWidths", newCols);
        ShapeChangeHelper.changeIfModified(cmds, table, "rowHeights", newRows);
        ShapeChangeHelper.raiseChanges(cmds, table);
    }

    @Override
    public void visitCellBorder(JsCellBorder cellBorder) {
    }

    @Override
    public void visitRichtextCell(JsRichtextCell cell) {
    }

    @Override
    public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
    }

    @Override
    public void visitDataUrlCell(JsDataUrlCell cell) {
    }

    @Override
    public void visitTimeKeyCell(JsTimeKeyCell cell) {
    }
}
