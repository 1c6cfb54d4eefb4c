/*
 * Supplies localized display names for scientific shapes by setting them on an entities-level
 * pretty-name visitor. The names come from ScientificNameMessages.INSTANCE, one message per shape
 * kind for captions, graphs, axes, data sets, tables and grid metrics. The constructor registers
 * this object as the base visitor's "scientificShapesVisitor" extension; rich-text, rich-text URL,
 * data-URL and time-key cells and cell borders set no name here.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPrettyNameVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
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

public class ScientificPrettyNameVisitorImpl implements JsScientificShapesVisitor {
    /**
     * Holds the resulting name; every visit writes into it through setPrettyName.
     */
    private final EntitiesPrettyNameVisitor baseVisitor;
    
    public ScientificPrettyNameVisitorImpl(EntitiesPrettyNameVisitor baseVisitor) {
        super();
        this.baseVisitor = baseVisitor;
        // Registers under the same extension key as the other scientific visitors in this package.
        this.baseVisitor.setExtension("scientificShapesVisitor", this);
    }
    
    /**
     * Returns the base visitor, which is where the name is read back from.
     */
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }
    
    public void visitCaption(JsCaption caption) {
        // Each supported kind maps to exactly one message method; a new shape kind needs its own
        // message and call.
        baseVisitor.setPrettyName(ScientificNameMessages.INSTANCE.caption());
    }

    public void visitGraph(JsGraph graph) {
        baseVisitor.setPrettyName(ScientificNameMessages.INSTANCE.graph());
    }

    public void visitAxis(JsAxis axis) {
        baseVisitor.setPrettyName(ScientificNameMessages.INSTANCE.axis());
    }

    public void visitDataSet(JsDataSet dataset) {
        baseVisitor.setPrettyName(ScientificNameMessages.INSTANCE.dataset());
    }

    public void visitTable(JsTable table) {
        baseVisitor.setPrettyName(ScientificNameMessages.INSTANCE.table());
    }

    public void visitGridMetric(JsGridMetric gridMetric) {
        baseVisitor.setPrettyName(ScientificNameMessages.INSTANCE.gridmetric());
    }

    /**
     * The cell kinds and cell borders below set no name, so the base visitor's name is not changed
     * by these visits.
     */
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
