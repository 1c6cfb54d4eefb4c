package org.evdevia.sketch.shapes.constraints;

import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;

/**
 * Moves the points of visible shapes that refer to the base visitor's position constraint. Shapes
 * given by two points follow the role as scientific graphs do: 0 constrains P1 and 1 constrains
 * P2, 2 constrains P1's x and P2's y, 3 constrains P1's y and P2's x. Shapes given by one point
 * (styled point, text, the ellipse's center) have that point constrained. Arcs and polylines stay
 * as they are.
 */
public class ShapeImposePositionConstraintVisitor implements VisibleShapeVisitor {
	private final ImposePositionConstraintVisitor bv;

	public ShapeImposePositionConstraintVisitor(ImposePositionConstraintVisitor bv) {
		super();
		this.bv = bv;
		this.bv.setExtension(VisibleShapeVisitor.class, this);
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return bv;
	}

	private Point constrainP1(Point p) {
		switch (bv.getRole()) {
		case 0:
			return bv.constrainPoint(p);
		case 2:
			return bv.constrainPointX(p);
		case 3:
			return bv.constrainPointY(p);
		default:
			return p;
		}
	}

	private Point constrainP2(Point p) {
		switch (bv.getRole()) {
		case 1:
			return bv.constrainPoint(p);
		case 2:
			return bv.constrainPointY(p);
		case 3:
			return bv.constrainPointX(p);
		default:
			return p;
		}
	}

	@Override
	public void visit(Line line) throws Exception {
		if (bv.checkShape(line)) {
			line.setP1(constrainP1(line.getP1()));
			line.setP2(constrainP2(line.getP2()));
		}
	}

	@Override
	public void visit(Rectangle rectangle) throws Exception {
		if (bv.checkShape(rectangle)) {
			rectangle.setP1(constrainP1(rectangle.getP1()));
			rectangle.setP2(constrainP2(rectangle.getP2()));
		}
	}

	@Override
	public void visit(Image image) throws Exception {
		if (bv.checkShape(image)) {
			image.setP1(constrainP1(image.getP1()));
			image.setP2(constrainP2(image.getP2()));
		}
	}

	@Override
	public void visit(Arrow arrow) throws Exception {
		if (bv.checkShape(arrow)) {
			arrow.getP1().setPoint(constrainP1(arrow.getP1().getPoint()));
			arrow.getP2().setPoint(constrainP2(arrow.getP2().getPoint()));
		}
	}

	@Override
	public void visit(Ellipse ellipse) throws Exception {
		if (bv.checkShape(ellipse)) {
			ellipse.setCenter(bv.constrainPoint(ellipse.getCenter()));
		}
	}

	@Override
	public void visit(StyledPoint styledPoint) throws Exception {
		if (bv.checkShape(styledPoint)) {
			styledPoint.setPoint(bv.constrainPoint(styledPoint.getPoint()));
		}
	}

	@Override
	public void visit(Text text) throws Exception {
		if (bv.checkShape(text)) {
			text.setPoint(bv.constrainPoint(text.getPoint()));
		}
	}

	@Override
	public void visit(Arc arc) throws Exception {
	}

	@Override
	public void visit(Polyline polyline) throws Exception {
	}
}
