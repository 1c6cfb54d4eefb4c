/*
 * Tells the base attribute-extension visitor which transform attributes to record with a false
 * value for each scientific shape type. Each visit starts a new entity on the base visitor and
 * then appends flags; the shape argument itself is not read. Rotate and shear are appended for
 * every type. Scale and translate depend on the type and, for several types, on the base visitor's
 * shape count being below two.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeAttributeExtension;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesAtributeExtensionVisitor;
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

public class ScientificAttributeExtensionVisitorImpl implements JsScientificShapesVisitor {
    private final EntitiesAtributeExtensionVisitor baseVisitor;

    public ScientificAttributeExtensionVisitorImpl(EntitiesAtributeExtensionVisitor baseVisitor) {
        this.baseVisitor = baseVisitor;
        // Registers under the shared extension key so the base visitor can reach these methods;
        // getExtensibleVisitor returns that base visitor.
        this.baseVisitor.setExtension("scientificShapesVisitor", this);
    }

    @Override
    public JsExtensibleShapeVisitor getExtensibleVisitor() {
        return baseVisitor;
    }

    /**
     * Gives access to the base visitor's attribute extension for code working through this
     * visitor.
     */
    protected ShapeAttributeExtension getAttributes() {
        return baseVisitor.getAttributeExtension();
    }

    @Override
    public void visitAxis(JsAxis axis) {
        // startEntity comes first so the appended flags belong to this axis. Scale and translate
        // are appended only when getShapeCount() is below 2, so with two or more shapes only shear
        // and rotate are recorded.
        baseVisitor.startEntity();
        baseVisitor.appendShear(false);
        baseVisitor.appendRotate(false);
        if (baseVisitor.getShapeCount() < 2) {
            baseVisitor.appendScale(false);
            baseVisitor.appendTranslate(false);
        }
    }

    @Override
    public void visitCaption(JsCaption caption) {
        // Caption always records scale, rotate and shear, and never translate, whatever the shape
        // count.
        baseVisitor.startEntity();
        baseVisitor.appendScale(false);
        baseVisitor.appendRotate(false);
        baseVisitor.appendShear(false);
    }

    @Override
    public void visitDataSet(JsDataSet dataset) {
        // A data set always records translate; scale is added only below two shapes.
        baseVisitor.startEntity();
        baseVisitor.appendRotate(false);
        baseVisitor.appendShear(false);
        baseVisitor.appendTranslate(false);
        if (baseVisitor.getShapeCount() < 2)
            baseVisitor.appendScale(false);
    }

    @Override
    public void visitGraph(JsGraph graph) {
        // Graphs and tables record only rotate and shear, independent of the shape count.
        baseVisitor.startEntity();
        baseVisitor.appendRotate(false);
        baseVisitor.appendShear(false);
    }

    @Override
    public void visitGridMetric(JsGridMetric gridMetric) {
        // Grid metric records translate only below two shapes and never records scale.
        baseVisitor.startEntity();
        baseVisitor.appendRotate(false);
        baseVisitor.appendShear(false);
        if (baseVisitor.getShapeCount() < 2)
            baseVisitor.appendTranslate(false);
    }

    @Override
    public void visitTable(JsTable table) {
        baseVisitor.startEntity();
        baseVisitor.appendRotate(false);
        baseVisitor.appendShear(false);
    }

    @Override
    public void visitCellBorder(JsCellBorder cellBorder) {
        // The cell border and the four cell types share the axis pattern: shear and rotate always,
        // scale and translate only below two shapes.
        baseVisitor.startEntity();
        baseVisitor.appendShear(false);
        baseVisitor.appendRotate(false);
        if (baseVisitor.getShapeCount() < 2) {
            baseVisitor.appendScale(false);
            baseVisitor.appendTranslate(false);
        }
    }

    @Override
    public void visitRichtextCell(JsRichtextCell cell) {
        baseVisitor.startEntity();
        baseVisitor.appendShear(false);
        baseVisitor.appendRotate(false);
        if (baseVisitor.getShapeCount() < 2) {
            baseVisitor.appendScale(false);
            baseVisitor.appendTranslate(false);
        }
    }

    @Override
    public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
        baseVisitor.startEntity();
        baseVisitor.appendShear(false);
        baseVisitor.appendRotate(false);
        if (baseVisitor.getShapeCount() < 2) {
            baseVisitor.appendScale(false);
            baseVisitor.appendTranslate(false);
        }
    }

    @Override
    public void visitDataUrlCell(JsDataUrlCell cell) {
        baseVisitor.startEntity();
        baseVisitor.appendShear(false);
        baseVisitor.appendRotate(false);
        if (baseVisitor.getShapeCount() < 2) {
            baseVisitor.appendScale(false);
            baseVisitor.appendTranslate(false);
        }
    }

    /**
     * Same pattern as the other cell types.
     */
    public void visitTimeKeyCell(JsTimeKeyCell cell) {
        baseVisitor.startEntity();
        baseVisitor.appendShear(false);
        baseVisitor.appendRotate(false);
        if (baseVisitor.getShapeCount() < 2) {
            baseVisitor.appendScale(false);
            baseVisitor.appendTranslate(false);
        }
    }
}
