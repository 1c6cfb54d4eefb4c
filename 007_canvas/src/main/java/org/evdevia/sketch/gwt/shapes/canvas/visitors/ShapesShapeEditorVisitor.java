/*
 * Chooses an editor for a visited shape. Each supported type gets a new type-specific editor,
 * built from the shape and the shared EntitiesShapeEditorVisitor, which is then stored with
 * setEditor on that same base visitor. Arrow points and polypoints are visited without any call,
 * so this class sets no editor for them. Every editor is constructed with the same base visitor
 * that then holds it.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.ArcShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.ArrowShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.EllipseShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.ImageShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.LineShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.PolylineShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.RectangleShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.StyledPointShapeEditor;
import org.evdevia.sketch.gwt.shapes.canvas.editors.shapes.TextShapeEditor;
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

public class ShapesShapeEditorVisitor implements JsVisibleShapesVisitor {
	private final EntitiesShapeEditorVisitor baseVisitor;

	public ShapesShapeEditorVisitor(EntitiesShapeEditorVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registers this instance under "visibleShapesVisitor" on the base visitor;
		// getExtensibleVisitor returns that base visitor.
		this.baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitArc(JsArc jsArc) {
		// A new editor is built on every visit; none is cached or reused between visits.
		this.baseVisitor.setEditor(new ArcShapeEditor(jsArc, this.baseVisitor));
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		this.baseVisitor.setEditor(new ArrowShapeEditor(jsArrow, this.baseVisitor));
	}

	/**
	 * No editor is created for an arrow point, and this visit makes no setEditor call, so it
	 * leaves the base visitor's editor as it was.
	 */
	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		this.baseVisitor.setEditor(new EllipseShapeEditor(jsEllipse, this.baseVisitor));
	}

	@Override
	public void visitImage(JsImage jsImage) {
		this.baseVisitor.setEditor(new ImageShapeEditor(jsImage, this.baseVisitor));
	}

	@Override
	public void visitLine(JsLine jsLine) {
		this.baseVisitor.setEditor(new LineShapeEditor(jsLine, this.baseVisitor));
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		this.baseVisitor.setEditor(new PolylineShapeEditor(jsPolyLine, this.baseVisitor));
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		this.baseVisitor.setEditor(new RectangleShapeEditor(jsRectangle, this.baseVisitor));
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		// Styled points get their own editor even though arrow points and polypoints do not.
		this.baseVisitor.setEditor(new StyledPointShapeEditor(jsStyledPoint, this.baseVisitor));
	}

	@Override
	public void visitText(JsText jsText) {
		this.baseVisitor.setEditor(new TextShapeEditor(jsText, this.baseVisitor));
	}

}
