/*
 * Builds the drag handles for graphs and tables and stores them on an entities-level point-handle
 * visitor. Each visit switches the base visitor to the shape's parent scope, converts shape
 * coordinates with ixf and wraps the results in ShapeHandle objects. A graph installs a
 * GraphHandleSet first and then adds handles through the base visitor, while a table fills a
 * TableHandleSet locally with corner, column and row handles and installs it last. Other
 * scientific shapes add no handles.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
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

public class ScientificPointHandleSetVisitor implements JsScientificShapesVisitor {
    private static final JsLog log = LogEngine.getLog("ScientificPointHandleSetVisitor");

    /**
     * Receives the handle set and supplies the coordinate conversion (ixf) and the scope switch
     * used before each conversion.
     */
    private final EntitiesPointHandleSetVisitor baseVisitor; 
    
    public ScientificPointHandleSetVisitor(EntitiesPointHandleSetVisitor baseVisitor) {
        super();
        this.baseVisitor = baseVisitor;
        baseVisitor.setExtension("scientificShapesVisitor", this);
    }

    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }
    
    public void visitCaption(JsCaption caption) {
    }

    public void visitGraph(JsGraph graph) {
        // The set is installed before the addHandle calls below, so it is in place on the base
        // visitor while the handles are added.
        baseVisitor.setPointHandleSet(new GraphHandleSet());
        // Switching scope before any ixf call puts the conversions in the frame of the graph's
        // parent.
        baseVisitor.switchToParentScope(graph);
        // Handles at the two graph corners P1 and P2.
        baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(graph.getP1())));
        baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(graph.getP2())));
        
        // Legend handles: one at the legend point and one shifted right by the legend width on the
        // same y, created with the extra argument 2.
        baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(graph.getLegendPoint())));
        baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(graph.getLegendPoint().getX() + graph.getLegendWidth(), graph.getLegendPoint().getY()), 2));
    }

    public void visitAxis(JsAxis axis) {
    }

    public void visitDataSet(JsDataSet dataset) {
    }

    public void visitTable(JsTable table) {
        final TableHandleSet hs = new TableHandleSet();
        
        log.debug("Called ScientificPointHandleSetVisitor.visitTable");
        baseVisitor.switchToParentScope(table);
        // Corner handles at (P1.x, P2.y) and (P2.x, P1.y), the two corners that are neither P1 nor
        // P2.
        hs.addHandle( new ShapeHandle(baseVisitor.ixf(table.getP1().getX(), table.getP2().getY())) );
        hs.addHandle( new ShapeHandle(baseVisitor.ixf(table.getP2().getX(), table.getP1().getY())) );
        
        double x = table.getP1().getX(), y = table.getP2().getY() + 15;
        for(int i = 0; i < table.getColWidths().length(); i++) {
            x += table.getColWidths().get(i);
            if( x < table.getP2().getX()) {
                log.debug("Adding Column aHandle (" + x + ", " + y);
                // The column index i is kept with the handle, so skipped columns leave gaps rather
                // than shifting later indices.
                hs.addColHandle(i, new ShapeHandle(baseVisitor.ixf(x, y),2));
            }
        }

        // Row handles lie 15 before P1.x; y walks down from P2.y by each row height and must stay
        // strictly above P1.y. With P2.y 90, P1.y 0 and heights 30, 30, 30, handles appear at 60
        // and 30 but not at 0.
        x = table.getP1().getX() - 15; 
        y = table.getP2().getY();
        for(int i = 0; i < table.getRowHeights().length(); i++) {
            y -= table.getRowHeights().get(i);
            if( y > table.getP1().getY() ) {
                log.debug("Adding Row aHandle (" + x + ", " + y);
                hs.addRowHandle(i, new ShapeHandle(baseVisitor.ixf(x, y),1));
            }
        }
        
        // Installed only after all corner, column and row handles are in it.
        baseVisitor.setPointHandleSet(hs);
    }

    public void visitGridMetric(JsGridMetric gridMetric) {
    }

    public void visitRichtextCell(JsRichtextCell cell) {
    }
    
    public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
    }

    @Override
    public void visitDataUrlCell(JsDataUrlCell cell) {
    }

    @Override
    public void visitTimeKeyCell(JsTimeKeyCell cell) {
    }

    public void visitCellBorder(JsCellBorder cellBorder) {
    }
}
