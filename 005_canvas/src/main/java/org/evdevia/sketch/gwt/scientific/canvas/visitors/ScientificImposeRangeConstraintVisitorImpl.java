/*
 * Applies the range constraint held by an entities-level visitor to scientific shapes by building
 * a compound command of property changes and handing it back to that visitor through
 * raiseShapeCmd. The constructor registers this object as the base visitor's extension under the
 * key "scientificShapesVisitor", which is how the two are linked. Every constraint value (offset
 * min and max, timezone, precision) is read from the base visitor when a shape is visited, so its
 * constraint must be set before visiting starts. Axes, data sets and data-URL cells receive min,
 * max and timezone; time-key cells receive precision and a new content; the other shape kinds get
 * no command.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesImposeRangeConstraintVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeIntPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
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

public class ScientificImposeRangeConstraintVisitorImpl implements JsScientificShapesVisitor {
    /**
     * Source of every constraint value and receiver of every command built here; this class keeps
     * no state of its own.
     */
    private EntitiesImposeRangeConstraintVisitor baseVisitor;

    public ScientificImposeRangeConstraintVisitorImpl(EntitiesImposeRangeConstraintVisitor v) {
        baseVisitor = v;
        // Registration happens in the constructor, so creating the object is enough to attach it;
        // each scientific visitor in this package uses this same key.
        baseVisitor.setExtension("scientificShapesVisitor", this);
    }
    
    /**
     * Returns the base visitor, not this object, so callers get the entities-level visitor that
     * carries the extension.
     */
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }
    
    /**
     * Captions get no range change.
     */
    public void visitCaption(JsCaption caption) {
    }

    public void visitGraph(JsGraph graph) {
    }

    public void visitAxis(JsAxis axis) {
        // Min and max come from the offset-adjusted getters rather than the raw constraint, and
        // all three changes are grouped into one compound command raised against the axis.
        baseVisitor.raiseShapeCmd(axis, new CompoundShapeCommand(new ShapeCmd[]{new ChangeDoublePropertyCmd(axis, "min", baseVisitor.getMinWithOffset()), 
                                                                 new ChangeDoublePropertyCmd(axis, "max", baseVisitor.getMaxWithOffset()),
                                                                 new ChangeStringPropertyCmd(axis, "timezone", baseVisitor.getRangeConstraint().getTimezone())}));
    }

    public void visitDataSet(JsDataSet dataset) {
        // Same three changes as for an axis, targeted at the data set.
        baseVisitor.raiseShapeCmd(dataset, new CompoundShapeCommand(new ShapeCmd[]{new ChangeDoublePropertyCmd(dataset, "min", baseVisitor.getMinWithOffset()), 
                                                                 new ChangeDoublePropertyCmd(dataset, "max", baseVisitor.getMaxWithOffset()),
                                                                 new ChangeStringPropertyCmd(dataset, "timezone", baseVisitor.getRangeConstraint().getTimezone())}));
    }
    
    /**
     * No command is raised for tables, grid metrics, rich-text cells or cell borders.
     */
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
        // Same min, max and timezone changes as for an axis and a data set, targeted at the
        // data-URL cell.
        baseVisitor.raiseShapeCmd(cell, new CompoundShapeCommand(new ShapeCmd[]{new ChangeDoublePropertyCmd(cell, "min", baseVisitor.getMinWithOffset()), 
                                                                 new ChangeDoublePropertyCmd(cell, "max", baseVisitor.getMaxWithOffset()),
                                                                 new ChangeStringPropertyCmd(cell, "timezone", baseVisitor.getRangeConstraint().getTimezone())}));
        
    }

    @Override
    public void visitTimeKeyCell(JsTimeKeyCell cell) {
        // Unlike the other shapes, a time-key cell has min and max untouched: it gets the int
        // precision, and its "content" property is set to the constraint's timezone string.
        baseVisitor.raiseShapeCmd(cell, new CompoundShapeCommand(new ShapeCmd[]{new ChangeIntPropertyCmd(cell, "precision", baseVisitor.getRangeConstraint().getPrecision()),
                                                                 new ChangeStringPropertyCmd(cell, "content", baseVisitor.getRangeConstraint().getTimezone())}));        
    }

    public void visitCellBorder(JsCellBorder cellBorder) {
    }
}
