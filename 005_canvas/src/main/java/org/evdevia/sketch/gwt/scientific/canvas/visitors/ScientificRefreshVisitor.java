/*
 * Calls refresh() on data sets, rich-text URL cells and data-URL cells, reaching them through
 * their containers. A graph refreshes each of its data sets by calling this class's visitDataSet
 * directly, while a table sends each cell to accept with the base refresh visitor, so which visit
 * method runs for a cell depends on that dispatch. The constructor registers this object as the
 * base visitor's "scientificShapesVisitor" extension. Captions, axes, grid metrics, rich-text
 * cells, time-key cells and cell borders are not refreshed here.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesRefreshVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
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

public class ScientificRefreshVisitor implements JsScientificShapesVisitor {

    /**
     * Used as the target of each table cell's accept and returned as the extensible visitor.
     */
    private final EntitiesRefreshVisitor baseVisitor;
    
    public ScientificRefreshVisitor(EntitiesRefreshVisitor baseVisitor) {
        super();
        this.baseVisitor = baseVisitor;
        this.baseVisitor.setExtension("scientificShapesVisitor", this);
    }

    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }
    
    public void visitCaption(JsCaption caption) {
    }

    public void visitGraph(JsGraph graph) {
        JsArray<JsDataSet> datasets = graph.getDataSets();
        // A graph with no data-set array is skipped; an empty array simply runs the loop zero
        // times.
        if (datasets == null)
            return;
        for (int i = 0; i < datasets.length(); ++i) {
            // Calls visitDataSet directly instead of dataset.accept, so data sets are refreshed
            // without going through the base visitor.
            visitDataSet(datasets.get(i));
        }
    }

    public void visitAxis(JsAxis axis) {
    }

    public void visitDataSet(JsDataSet dataset) {
        dataset.refresh();
    }

    public void visitTable(JsTable table) {
        JsArray<JsAbstrTableCell> cells = table.getCells();
        // Same guard as for graphs: a missing cell array ends the visit without error.
        if (cells == null)
            return;
        for (int i = 0; i < cells.length(); ++i) {
            // Cells are passed to the base visitor rather than to this object, so the base
            // visitor's dispatch decides what each cell does.
            cells.get(i).accept(baseVisitor);
        }
    }

    public void visitGridMetric(JsGridMetric gridMetric) {
    }

    public void visitRichtextCell(JsRichtextCell cell) {
    }
    
    public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
        cell.refresh();
    }

    @Override
    public void visitDataUrlCell(JsDataUrlCell cell) {
        cell.refresh();
    }

    @Override
    public void visitTimeKeyCell(JsTimeKeyCell cell) {
    }

    public void visitCellBorder(JsCellBorder cellBorder) {
    }
}
