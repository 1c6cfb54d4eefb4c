/*
 * Adds the world-space corner points of graphs and tables to a base bounding-box visitor, with
 * which it registers as the scientific extension. Each point goes through the base visitor's xf
 * transform before addPoint, and the other scientific types add nothing.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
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

public class ScientificBoundingBoxVisitorImpl implements JsScientificShapesVisitor {
    final private EntitiesBoundingBoxVisitor baseVisitor;

    public ScientificBoundingBoxVisitorImpl(EntitiesBoundingBoxVisitor bv) {
        this.baseVisitor = bv;
        // Registration under this key links the visitor to the base one, and getExtensibleVisitor
        // returns that base visitor.
        baseVisitor.setExtension("scientificShapesVisitor", this);
    }

    @Override
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }

    /**
     * Axis, caption, data set, grid metric and the cell types add no points here.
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
        // p1 and p2 are opposite corners. With a transform set, the other two corners are added
        // too, because a transformed rectangle need not be spanned by its transformed diagonal.
        baseVisitor.addPoint(baseVisitor.xf(graph.getP1()));
        baseVisitor.addPoint(baseVisitor.xf(graph.getP2()));
        if (baseVisitor.getTransform() != null) {
            baseVisitor.addPoint(baseVisitor.xf(graph.getP1().getX(), graph.getP2().getY()));
            baseVisitor.addPoint(baseVisitor.xf(graph.getP2().getX(), graph.getP1().getY()));
        }
        // A shown legend adds its anchor point and the opposite corner, legend width to the right
        // and legend height lower in y. E.g. anchor (300,200), width 141 and height 80 add
        // (441,120).
        if (graph.isShowLegends()) {
            baseVisitor.addPoint(baseVisitor.xf(graph.getLegendPoint()));
            baseVisitor.addPoint(baseVisitor.xf(graph.getLegendPoint().getX() + graph.getLegendWidth(), graph.getLegendPoint().getY() - graph.getLegendHeight()));
        }
    }

    @Override
    public void visitGridMetric(JsGridMetric gridMetric) {
    }

    @Override
    public void visitTable(JsTable table) {
        // Tables use the same corner rule as graphs but have no legend.
        baseVisitor.addPoint(baseVisitor.xf(table.getP1()));
        baseVisitor.addPoint(baseVisitor.xf(table.getP2()));
        if (baseVisitor.getTransform() != null) {
            baseVisitor.addPoint(baseVisitor.xf(table.getP1().getX(), table.getP2().getY()));
            baseVisitor.addPoint(baseVisitor.xf(table.getP2().getX(), table.getP1().getY()));
        }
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
