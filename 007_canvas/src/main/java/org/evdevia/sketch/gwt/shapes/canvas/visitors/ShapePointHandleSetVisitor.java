/*
 * Builds editable point handles for each shape type on top of an EntitiesPointHandleSetVisitor,
 * and registers itself with it under "visibleShapesVisitor". A visit method first installs a fresh
 * handle set of the matching kind with setPointHandleSet. It then appends one ShapeHandle per
 * control point, and each position passes through the base visitor's ixf. The order of the
 * addHandle calls fixes the order of the handles within the set. Arcs and arrows also call
 * switchToParentScope before installing their set, while arrow points and polypoints produce no
 * handles.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.PolygonHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesPointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArcHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.EllipseHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.StyledPointHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.TextHandleSet;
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

public class ShapePointHandleSetVisitor implements JsVisibleShapesVisitor {
	private final EntitiesPointHandleSetVisitor baseVisitor;

	public ShapePointHandleSetVisitor(EntitiesPointHandleSetVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		baseVisitor.setExtension("visibleShapesVisitor", this);
	}

	/**
	 * Returns the base visitor that owns the handle-set state these methods fill.
	 */
	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitArc(JsArc jsArc) {
		// Only arcs and arrows switch to the parent scope here; the other visit methods skip this
		// call. The three arc handles follow in P1, P2, P3 order.
		baseVisitor.switchToParentScope(jsArc);
		baseVisitor.setPointHandleSet(new ArcHandleSet());
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsArc.getP1())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsArc.getP2())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsArc.getP3())));
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		baseVisitor.switchToParentScope(jsArrow);
		baseVisitor.setPointHandleSet(new LineHandleSet());
		// Arrow ends are JsArrowPoint objects, so their coordinates come from getPoint(). The
		// arrow reuses the same LineHandleSet as a plain line.
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsArrow.getP1().getPoint())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsArrow.getP2().getPoint())));
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		baseVisitor.setPointHandleSet(new EllipseHandleSet());
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsEllipse.getP1())));
		// The second and third handles are P1 offset by the vectors (mxx, mxy) and (myx, myy). For
		// example, P1 (10, 20) with mxx 5 and mxy 0 places a handle at (15, 20) before ixf is
		// applied.
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsEllipse.getP1().getX() + jsEllipse.getMxx(), jsEllipse.getP1().getY() + jsEllipse.getMxy())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsEllipse.getP1().getX() + jsEllipse.getMyx(), jsEllipse.getP1().getY() + jsEllipse.getMyy())));
	}

	@Override
	public void visitImage(JsImage jsImage) {
		// An image gets the same two-corner RectangleHandleSet as a rectangle, with handles at P1
		// and P2.
		baseVisitor.setPointHandleSet(new RectangleHandleSet());
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsImage.getP1())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsImage.getP2())));
	}

	@Override
	public void visitLine(JsLine jsLine) {
		baseVisitor.setPointHandleSet(new LineHandleSet());
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsLine.getP1())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsLine.getP2())));
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		baseVisitor.setPointHandleSet(new PolygonHandleSet());
		// Adds one handle per polyline point in array order, so an empty array leaves the
		// PolygonHandleSet with no handles.
		JsArray<JsPolypoint> points = jsPolyLine.getPoints();
		for (int i = 0; i < points.length(); ++i) {
			JsPolypoint p = points.get(i);
			baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(p.getPoint())));
		}
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		baseVisitor.setPointHandleSet(new RectangleHandleSet());
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsRectangle.getP1())));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsRectangle.getP2())));
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		// The point style is passed into the handle set, and the shape gets a single handle at its
		// point.
		baseVisitor.setPointHandleSet(new StyledPointHandleSet(jsStyledPoint.getPointStyle()));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsStyledPoint.getPoint())));
	}

	@Override
	public void visitText(JsText jsText) {
		// The text handle set receives the text, font, alignment, font size, line skip and angle,
		// but only one positional handle, at P1.
		baseVisitor.setPointHandleSet(new TextHandleSet(jsText.getText(), jsText.getFont(), jsText.getAlignment(), jsText.getFontSize(), jsText.getLineSkip(), jsText.getAngle()));
		baseVisitor.addHandle(new ShapeHandle(baseVisitor.ixf(jsText.getP1())));
	}
}
