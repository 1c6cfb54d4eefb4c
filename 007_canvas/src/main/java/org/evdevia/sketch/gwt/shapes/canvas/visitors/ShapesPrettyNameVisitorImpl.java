/*
 * Gives each visible shape a display name by passing one message from ShapeNameMessages.INSTANCE
 * to setPrettyName on a shared EntitiesPrettyNameVisitor. Only the shape's type selects the
 * message; the shape argument itself is never read.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPrettyNameVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeNameMessages;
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

public class ShapesPrettyNameVisitorImpl implements JsVisibleShapesVisitor {
	private final EntitiesPrettyNameVisitor baseVisitor;

	public ShapesPrettyNameVisitorImpl(final EntitiesPrettyNameVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registers this instance under "visibleShapesVisitor" on the base visitor, whose pretty
		// name each visit below sets; getExtensibleVisitor returns that base visitor.
		this.baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitArc(final JsArc jsArc) {
		// Each visit makes exactly one setPrettyName call, so the name left on the base visitor
		// comes from the last shape visited.
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.arc());
	}

	@Override
	public void visitArrow(final JsArrow jsArrow) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.arrow());
	}

	@Override
	public void visitArrowPoint(final JsArrowPoint jsArrowPoint) {
		// Unlike in the editor and transform visitors, arrow points and polypoints are handled
		// here too, so all eleven types get a name.
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.arrowPoint());
	}

	@Override
	public void visitEllipse(final JsEllipse jsEllipse) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.ellipse());
	}

	@Override
	public void visitImage(final JsImage jsImage) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.image());
	}

	@Override
	public void visitLine(final JsLine jsLine) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.line());
	}

	@Override
	public void visitPolyLine(final JsPolyLine jsPolyLine) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.polyLine());
	}

	@Override
	public void visitPolypoint(final JsPolypoint jsPolypoint) {
		// The polypoint maps to the message method spelled polyPoint.
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.polyPoint());
	}

	@Override
	public void visitRectangle(final JsRectangle jsRectangle) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.rectangle());
	}

	@Override
	public void visitStyledPoint(final JsStyledPoint jsStyledPoint) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.styledPoint());
	}

	@Override
	public void visitText(final JsText jsText) {
		baseVisitor.setPrettyName(ShapeNameMessages.INSTANCE.text());
	}

}
