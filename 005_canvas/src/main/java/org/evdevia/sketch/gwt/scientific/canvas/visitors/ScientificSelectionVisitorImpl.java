package org.evdevia.sketch.gwt.scientific.canvas.visitors;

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

/**
 * Registers itself as the scientific extension of an extensible visitor but reacts to no
 * scientific shape: each visit method is empty. It accepts any JsExtensibleShapeVisitor rather
 * than a specific entities visitor, since it calls nothing on it after registering.
 */
public class ScientificSelectionVisitorImpl implements JsScientificShapesVisitor {
    /**
     * Only used for registration and to be handed back by getExtensibleVisitor.
     */
    private final JsExtensibleShapeVisitor baseVisitor;
    
    public ScientificSelectionVisitorImpl(JsExtensibleShapeVisitor baseVisitor) {
        super();
        this.baseVisitor = baseVisitor;
        // Registers under the same "scientificShapesVisitor" key as the other scientific visitors.
        this.baseVisitor.setExtension("scientificShapesVisitor", this);
    }

    /**
     * Returns the visitor passed to the constructor.
     */
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }
    
    /**
     * Every visit below is empty, so scientific shapes cause no action from this visitor; a
     * selection behaviour for a shape kind has to be added to its method.
     */
    public void visitCaption(JsCaption caption) {
    }

    public void visitGraph(JsGraph graph) {
    }

    public void visitAxis(JsAxis axis) {
    }

    public void visitDataSet(JsDataSet dataset) {
    }

    public void visitTable(JsTable table) {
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
