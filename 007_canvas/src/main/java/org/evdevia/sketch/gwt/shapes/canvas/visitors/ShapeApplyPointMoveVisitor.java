/*
 * Turns the handle positions of a finished drag into undoable property commands on the dragged
 * shape. The constructor registers this object with the given entities visitor under the key
 * "visibleShapesVisitor". getExtensibleVisitor hands that same visitor back, so the two objects
 * refer to each other. Each visit method first calls switchToParentScope on that visitor and then
 * reads handle positions from it by index. It then raises one change event on the shape, holding a
 * single command or a compound of commands.
 */
package org.evdevia.sketch.gwt.shapes.canvas.visitors;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesApplyPointMovementVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeDoublePropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeVisitorExtension;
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

public class ShapeApplyPointMoveVisitor 
implements JsShapeVisitorExtension, JsVisibleShapesVisitor {

	/**
	 * Shared visitor that supplies handles, transformed handle positions and the xf matrix
	 * mapping; the visit methods below read from it after switching scope.
	 */
	private final EntitiesApplyPointMovementVisitor bv;
	
	public ShapeApplyPointMoveVisitor(EntitiesApplyPointMovementVisitor bv) {
		this.bv = bv;
		bv.setExtension("visibleShapesVisitor", this);
	}
	
	@Override
	public void visitArc(JsArc jsArc) {
		bv.switchToParentScope(jsArc);
		
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		// The arc's three handles map by index to p1, p2 and p3 in order, so the handle order must
		// match this mapping.
		ShapeChangeHelper.changeIfMoved(cmds, jsArc, "p1", bv.getXFHandlePos(0));
		ShapeChangeHelper.changeIfMoved(cmds, jsArc, "p2", bv.getXFHandlePos(1));
		ShapeChangeHelper.changeIfMoved(cmds, jsArc, "p3", bv.getXFHandlePos(2));
		ShapeChangeHelper.raiseChanges(cmds, jsArc);
	}
	
	/**
	 * Arrow-point version of the change check: the point only counts as moved if x or y differs by
	 * at least 1E-8. For example, old (10,5) against new (10,5.0000000001) adds nothing. A moved
	 * point is replaced by a new JsArrowPoint that keeps the old point style and size, so a drag
	 * never resets the arrow head.
	 */
	public static final void changeIfMoved(List<ShapeCmd> cmds, JsAbstrShape shape,
			String prop, JsArrowPoint ap, JsPoint np) {
		
		final JsPoint op = ap.getPoint();
		if (Math.abs(op.getX() - np.getX()) < 1E-8 && Math.abs(op.getY() - np.getY()) < 1E-8) 
			return;
		
		cmds.add(new ChangeObjectPropertyCmd(shape, prop, JsArrowPoint.newInstance(np, ap.getPointStyle(), ap.getSize())));
	}

	@Override
	public void visitArrow(JsArrow jsArrow) {
		bv.switchToParentScope(jsArrow);
		
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		// Arrow endpoints are JsArrowPoint values rather than plain points, so the local
		// changeIfMoved is used to carry their style and size over.
		changeIfMoved(cmds, jsArrow, "p1", jsArrow.getP1(), bv.getXFHandlePos(0)); 
		changeIfMoved(cmds, jsArrow, "p2", jsArrow.getP2(), bv.getXFHandlePos(1));
		ShapeChangeHelper.raiseChanges(cmds, jsArrow);
	}

	/**
	 * Does nothing; arrow points are only moved as the p1/p2 properties of their arrow in
	 * visitArrow.
	 */
	@Override
	public void visitArrowPoint(JsArrowPoint jsArrowPoint) {
	}

	@Override
	public void visitEllipse(JsEllipse jsEllipse) {
		bv.switchToParentScope(jsEllipse);

		// Handle 0 is the centre, and handles 1 and 2 are the ends of the two axes; no moved check
		// is made, so all five properties are always written.
		final ShapeHandle p = bv.getHandle(0);
		final ShapeHandle dx = bv.getHandle(1);
		final ShapeHandle dy = bv.getHandle(2);
		
		// The axis vectors run from the centre to the axis handles, and the centre is the
		// translation. For example, p=(10,10), dx=(15,10) and dy=(10,13) give mxx=5, mxy=0, myx=0,
		// myy=3 and a translation of (10,10).
		final JsTransformationMatrix m = JsTransformationMatrix.newInstance(
				dx.getX() - p.getX(), dx.getY() - p.getY(), 
				dy.getX() - p.getX(), dy.getY() - p.getY(),
				p.getX(), p.getY());

		// The whole matrix is passed through xf, so the centre and both axes are mapped together
		// rather than point by point.
		final JsTransformationMatrix m1 = bv.xf(m);
		
		JsAbstrShape.raiseChangeEvent(jsEllipse,
				new CompoundShapeCommand(
						new ShapeCmd[] {
								new ChangeObjectPropertyCmd(jsEllipse, "p1", JsPoint.newInstance(m1.getDx(), m1.getDy())),
								new ChangeDoublePropertyCmd(jsEllipse, "mxx", m1.getMxx()),
								new ChangeDoublePropertyCmd(jsEllipse, "mxy", m1.getMxy()),
								new ChangeDoublePropertyCmd(jsEllipse, "myx", m1.getMyx()),
								new ChangeDoublePropertyCmd(jsEllipse, "myy", m1.getMyy())
						}));
	}

	@Override
	public void visitImage(JsImage jsImage) {
		bv.switchToParentScope(jsImage);
		
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfMoved(cmds, jsImage, "p1", bv.getXFHandlePos(0));
		ShapeChangeHelper.changeIfMoved(cmds, jsImage, "p2", bv.getXFHandlePos(1));
		ShapeChangeHelper.raiseChanges(cmds, jsImage);
	}

	@Override
	public void visitLine(JsLine jsLine) {
		bv.switchToParentScope(jsLine);
		
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfMoved(cmds, jsLine, "p1", bv.getXFHandlePos(0));
		ShapeChangeHelper.changeIfMoved(cmds, jsLine, "p2", bv.getXFHandlePos(1));
		ShapeChangeHelper.raiseChanges(cmds, jsLine);
	}

	@Override
	public void visitPolyLine(JsPolyLine jsPolyLine) {
		bv.switchToParentScope(jsPolyLine);

		final JsArray<JsPolypoint> op = jsPolyLine.getPoints();
		// A polyline without points raises no event at all.
		if (op == null) 
			return;
		final JsArray<JsPolypoint> np = JavaScriptObject.createArray().cast();
		
		// Polypoint i takes handle position i and keeps its own point style, for example a control
		// point stays a control point. The whole array is then replaced by one command.
		for (int i = 0; i < op.length(); ++i) {
			final JsPolypoint p = op.get(i);
			np.push(JsPolypoint.newInstance(bv.getXFHandlePos(i), p.getPointStyle()));
		}
		
		JsAbstrShape.raiseChangeEvent(jsPolyLine, new ChangeObjectPropertyCmd(jsPolyLine, "points", np));
	}

	/**
	 * Does nothing; polypoints are only rebuilt inside visitPolyLine.
	 */
	@Override
	public void visitPolypoint(JsPolypoint jsPolypoint) {
	}

	@Override
	public void visitRectangle(JsRectangle jsRectangle) {
		bv.switchToParentScope(jsRectangle);
		
		final List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfMoved(cmds, jsRectangle, "p1", bv.getXFHandlePos(0));
		ShapeChangeHelper.changeIfMoved(cmds, jsRectangle, "p2", bv.getXFHandlePos(1));
		ShapeChangeHelper.raiseChanges(cmds, jsRectangle);
	}

	@Override
	public void visitStyledPoint(JsStyledPoint jsStyledPoint) {
		bv.switchToParentScope(jsStyledPoint);

		// Styled points and text have a single handle, and their p1 is set even when it did not
		// move.
		JsAbstrShape.raiseChangeEvent(jsStyledPoint,
				new ChangeObjectPropertyCmd(jsStyledPoint, "p1", bv.getXFHandlePos(0)));
	}

	@Override
	public void visitText(JsText jsText) {
		bv.switchToParentScope(jsText);

		JsAbstrShape.raiseChangeEvent(jsText,
				new ChangeObjectPropertyCmd(jsText, "p1", bv.getXFHandlePos(0)));
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return bv;
	}

}
