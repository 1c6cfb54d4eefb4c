/*
 * Tags each visited shape with a fixed set of boolean attribute flags on a shared
 * EntitiesAtributeExtensionVisitor, which this class extends for the visible shape types. Every
 * visit first calls startEntity on the base visitor and then appends zero or more of the
 * uniform-scale, shear, rotate and translate flags. The flags a shape gets depend only on its
 * type, except for the styled point, whose flags also depend on the base visitor's shape count.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeAttributeExtension;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesAtributeExtensionVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;
import org.evdevia.sketch.gwt.shapes.visitors.JsVisibleShapesVisitor;

public class ShapesAttributeExtensionVisitorImpl implements JsVisibleShapesVisitor {
	private final EntitiesAtributeExtensionVisitor baseVisitor;

	public ShapesAttributeExtensionVisitorImpl(EntitiesAtributeExtensionVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registers this instance on the base visitor under the key "visibleShapesVisitor", the
		// same key every shape visitor in this package uses; getExtensibleVisitor hands that base
		// visitor back.
		this.baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	protected ShapeAttributeExtension getAttributes() {
		return baseVisitor.getAttributeExtension();
	}

	@Override
	public void visitArc(JsArc jsArc) {
		// startEntity comes before any append call in every visit here, including the visits that
		// append nothing.
		baseVisitor.startEntity();
		baseVisitor.appendUniformScale(true);
		baseVisitor.appendShear(false);
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		// Arrows, arrow points, lines and polypoints only open an entity and add no flags.
		baseVisitor.startEntity();
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
		baseVisitor.startEntity();
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		baseVisitor.startEntity();
		baseVisitor.appendUniformScale(true);
		baseVisitor.appendShear(false);
	}

	@Override
	public void visitImage(JsImage jsImage) {
		baseVisitor.startEntity();
		baseVisitor.appendShear(false);
		baseVisitor.appendRotate(false);
	}

	@Override
	public void visitLine(JsLine jsLine) {
		baseVisitor.startEntity();
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		// The polyline is the one type that appends all four flags.
		baseVisitor.startEntity();
		baseVisitor.appendRotate(true);
		baseVisitor.appendUniformScale(true);
		baseVisitor.appendShear(false);
		baseVisitor.appendTranslate(true);
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
		baseVisitor.startEntity();
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		baseVisitor.startEntity();
		baseVisitor.appendShear(false);
		baseVisitor.appendRotate(false);
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		baseVisitor.startEntity();
		baseVisitor.appendUniformScale(true);
		// The extra flags are added only while the base visitor reports fewer than two shapes, so
		// a count of 0 or 1 qualifies; at 2 or more only uniform scale is appended.
		if (baseVisitor.getShapeCount() < 2) {
			baseVisitor.appendRotate(false);
			baseVisitor.appendShear(false);
			baseVisitor.appendTranslate(true);
		}
	}

	@Override
	public void visitText(JsText jsText) {
		baseVisitor.startEntity();
		baseVisitor.appendUniformScale(true);
		baseVisitor.appendShear(false);
		baseVisitor.appendRotate(false);
	}

}
