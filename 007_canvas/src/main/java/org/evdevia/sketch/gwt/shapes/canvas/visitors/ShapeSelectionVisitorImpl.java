/*
 * Registers a shape extension with an EntitiesSelectionVisitor under the key
 * "visibleShapesVisitor". Every visit method here has an empty body, so visiting any shape type
 * through this extension changes no state. The only behavior is the registration in the
 * constructor and getExtensibleVisitor, which returns the wrapped visitor.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesSelectionVisitor;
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

public class ShapeSelectionVisitorImpl implements JsVisibleShapesVisitor {
	/**
	 * The selection visitor this extension attaches to, and the object getExtensibleVisitor
	 * returns.
	 */
	private final EntitiesSelectionVisitor baseVisitor;
	
	public ShapeSelectionVisitorImpl(EntitiesSelectionVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registration happens at construction, so the base visitor holds this object as soon as
		// it exists.
		baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitArc(JsArc jsArc) {
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
	}

	@Override
	public void visitImage(JsImage jsImage) {
	}

	@Override
	public void visitLine(JsLine jsLine) {
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
	}

	@Override
	public void visitText(JsText jsText) {
	}
}
