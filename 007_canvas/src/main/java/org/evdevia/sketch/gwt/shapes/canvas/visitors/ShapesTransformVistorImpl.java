/*
 * Applies the base visitor's transformation matrix to a visited shape by raising a change event
 * that carries new geometry values, rather than by changing the shape's fields directly. Most
 * types map their defining points through tm.transform and bundle the property changes in one
 * CompoundShapeCommand, so a single event covers all of them. Sizes tied to a shape (arrow ends,
 * symbol, font) are multiplied by tm.getScale(), and text adds tm.getAngle() to its angle. An
 * ellipse composes the matrix into its own. Arrow points and polypoints are not transformed on
 * their own; they change only as parts of an arrow or polyline.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTransformVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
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

public class ShapesTransformVistorImpl implements JsVisibleShapesVisitor {
	private final EntitiesTransformVisitor baseVisitor;

	public ShapesTransformVistorImpl(EntitiesTransformVisitor baseVisitor) {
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
		// The matrix is read from the base visitor at visit time, so whatever matrix it holds at
		// that moment is the one applied; every visit below does the same.
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();
		// All three defining points are replaced together in one compound command, so one event
		// carries the whole arc change.
		JsAbstrShape.raiseChangeEvent(jsArc, new CompoundShapeCommand(new ShapeCmd[] {
				new ChangeObjectPropertyCmd(jsArc, "p1", tm.transform(jsArc.getP1())),
				new ChangeObjectPropertyCmd(jsArc, "p2", tm.transform(jsArc.getP2())),
				new ChangeObjectPropertyCmd(jsArc, "p3", tm.transform(jsArc.getP3())) }));
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();
		// Each arrow end is rebuilt as a new JsArrowPoint with its transformed point, its
		// unchanged point style, and its size times tm.getScale(); for example, a size of 10 under
		// a scale of 2 becomes 20.
		JsAbstrShape.raiseChangeEvent(jsArrow, new CompoundShapeCommand(
				new ShapeCmd[] { new ChangeObjectPropertyCmd(jsArrow, "p1", JsArrowPoint
						.newInstance(tm.transform(jsArrow.getP1().getPoint()), jsArrow.getP1().getPointStyle(), jsArrow
								.getP1().getSize() * tm.getScale())), new ChangeObjectPropertyCmd(jsArrow, "p2",
						JsArrowPoint
								.newInstance(tm.transform(jsArrow.getP2().getPoint()), jsArrow.getP2().getPointStyle(),
										jsArrow.getP2().getSize() * tm.getScale())) }));
	}

	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();
		// The transform is appended to the ellipse's own matrix (p1 as translation, mxx..myy as the
		// linear part). The composed matrix is then split back: dx/dy become the new p1 and its
		// four linear terms the new mxx..myy.
		tm = JsTransformationMatrix.newInstance(jsEllipse.getMxx(), jsEllipse.getMxy(), jsEllipse.getMyx(),
				jsEllipse.getMyy(), jsEllipse.getP1().getX(), jsEllipse.getP1().getY()).append(tm);
		// For example, an ellipse with an identity linear part at p1 (5,5), under a pure
		// translation by (3,0), gets p1 (8,5) and keeps mxx 1, mxy 0, myx 0 and myy 1.
		JsAbstrShape.raiseChangeEvent(jsEllipse, new CompoundShapeCommand(new ShapeCmd[] {
				new ChangeObjectPropertyCmd(jsEllipse, "p1", JsPoint.newInstance(tm.getDx(), tm.getDy())),
				new ChangeDoublePropertyCmd(jsEllipse, "mxx", tm.getMxx()),
				new ChangeDoublePropertyCmd(jsEllipse, "mxy", tm.getMxy()),
				new ChangeDoublePropertyCmd(jsEllipse, "myx", tm.getMyx()),
				new ChangeDoublePropertyCmd(jsEllipse, "myy", tm.getMyy()) }));
	}

	@Override
	public void visitImage(JsImage jsImage) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();

		// Images, lines and rectangles each move only their two points, p1 and p2.
		JsAbstrShape.raiseChangeEvent(jsImage, new CompoundShapeCommand(
				new ShapeCmd[] { new ChangeObjectPropertyCmd(jsImage, "p1", tm.transform(jsImage.getP1())),
						new ChangeObjectPropertyCmd(jsImage, "p2", tm.transform(jsImage.getP2())) }));
	}

	@Override
	public void visitLine(JsLine jsLine) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();

		JsAbstrShape.raiseChangeEvent(jsLine, new CompoundShapeCommand(new ShapeCmd[] {
				new ChangeObjectPropertyCmd(jsLine, "p1", tm.transform(jsLine.getP1())),
				new ChangeObjectPropertyCmd(jsLine, "p2", tm.transform(jsLine.getP2())) }));
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();

		JsArray<JsPolypoint> oldPoints = jsPolyLine.getPoints();
		// A polyline with no points array is left alone and raises no event; an empty array still
		// raises one, with an empty replacement.
		if (oldPoints == null)
			return;

		// A new array is filled instead of editing oldPoints, so the old array is not modified and
		// the command carries a separate array.
		JsArray<JsPolypoint> newPoints = JavaScriptObject.createArray().cast();
		for (int i = 0; i < oldPoints.length(); i++) {
			JsPolypoint pp = oldPoints.get(i);
			// Each point keeps its point style; only its position is transformed.
			newPoints.push(JsPolypoint.newInstance(tm.transform(pp.getPoint()), pp.getPointStyle()));
		}

		// The polyline raises a single property command, not a compound one, because all of its
		// points travel in one array.
		JsAbstrShape.raiseChangeEvent(jsPolyLine, new ChangeObjectPropertyCmd(jsPolyLine, "points", newPoints));
	}

	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();

		JsAbstrShape.raiseChangeEvent(jsRectangle, new CompoundShapeCommand(new ShapeCmd[] {
				new ChangeObjectPropertyCmd(jsRectangle, "p1", tm.transform(jsRectangle.getP1())),
				new ChangeObjectPropertyCmd(jsRectangle, "p2", tm.transform(jsRectangle.getP2())),

		}));
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();
		// The styled point's position is read with getPoint but written to the property "p1", and
		// its symbolSize is scaled like the arrow sizes; for example, 4 under a scale of 1.5
		// becomes 6.
		JsAbstrShape.raiseChangeEvent(jsStyledPoint, new CompoundShapeCommand(
				new ShapeCmd[] { new ChangeObjectPropertyCmd(jsStyledPoint, "p1", tm.transform(jsStyledPoint.getPoint())),
						new ChangeDoublePropertyCmd(jsStyledPoint, "symbolSize", jsStyledPoint.getSymbolSize()
								* tm.getScale()) }));
	}

	@Override
	public void visitText(JsText jsText) {
		JsTransformationMatrix tm = baseVisitor.getTransformationMatrix();
		JsAbstrShape.raiseChangeEvent(jsText, new CompoundShapeCommand(new ShapeCmd[] {
				new ChangeObjectPropertyCmd(jsText, "p1", tm.transform(jsText.getP1())),
				new ChangeDoublePropertyCmd(jsText, "angle", (jsText.getAngle() + tm.getAngle()) % 360.0),
				new ChangeDoublePropertyCmd(jsText, "fontSize", jsText.getFontSize() * tm.getScale()) }));
	}
}
