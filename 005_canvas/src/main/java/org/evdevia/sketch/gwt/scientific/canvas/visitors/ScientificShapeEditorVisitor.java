/*
 * Picks an editor for a scientific shape by creating the matching editor class and passing it to
 * setEditor on an entities-level shape-editor visitor. Each editor is given the shape and the base
 * visitor; a data set also gets the number of ordinates of its parent graph. The constructor
 * registers this object as the base visitor's "scientificShapesVisitor" extension. Grid metrics,
 * the cell kinds and cell borders get no editor here.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.editors.AxisShapeEditor;
import org.evdevia.sketch.gwt.scientific.canvas.editors.CaptionShapeEditor;
import org.evdevia.sketch.gwt.scientific.canvas.editors.DataSetShapeEditor;
import org.evdevia.sketch.gwt.scientific.canvas.editors.GraphShapeEditor;
import org.evdevia.sketch.gwt.scientific.canvas.editors.TableShapeEditor;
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

public class ScientificShapeEditorVisitor implements JsScientificShapesVisitor {
    /**
     * Receives the chosen editor and is passed into each editor's constructor.
     */
    private final EntitiesShapeEditorVisitor baseVisitor;
    
    public ScientificShapeEditorVisitor(EntitiesShapeEditorVisitor baseVisitor) {
        super();
        this.baseVisitor = baseVisitor;
        // Same extension key as the other scientific visitors in this package.
        this.baseVisitor.setExtension("scientificShapesVisitor", this);
    }

    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }
    
    public void visitCaption(JsCaption caption) {
        // One new editor object is created on every visit.
        baseVisitor.setEditor(new CaptionShapeEditor(caption, baseVisitor));
    }

    public void visitGraph(JsGraph graph) {
        baseVisitor.setEditor(new GraphShapeEditor(graph, baseVisitor));
    }

    public void visitAxis(JsAxis axis) {
        baseVisitor.setEditor(new AxisShapeEditor(axis, baseVisitor));
    }

    public void visitDataSet(JsDataSet dataset) {
        // The cast requires the data set's parent to be a JsGraph; any other parent throws
        // ClassCastException here.
        JsGraph graph = (JsGraph) dataset.getParent();
        // The ordinate count is taken when the editor is built, so ordinates added later are not
        // reflected in this value.
        baseVisitor.setEditor(new DataSetShapeEditor(dataset, baseVisitor, graph.getOrdinates().length()));
    }

    public void visitTable(JsTable table) {
        baseVisitor.setEditor(new TableShapeEditor(table, baseVisitor));
    }

    /**
     * No editor is set for grid metrics, rich-text, rich-text URL, data-URL and time-key cells, or
     * cell borders.
     */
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
