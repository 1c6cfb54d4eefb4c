/*
 * Visitor that pins shape coordinates to a PositionConstraint. checkShape finds the shape's
 * reference to that constraint and loads its x/y offsets and role into fields. The constrain
 * methods then replace coordinates with the constraint value plus offset. The offsets are shared
 * state set per shape, so checkShape (or checkAndProcessShape) must run for a shape before its
 * points are constrained.
 */
package org.evdevia.sketch.entities.constraints;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;

public class ImposePositionConstraintVisitor extends ExtensibleShapeVisitor {

	private PositionConstraint positionConstraint;
	private double xOffset;
	private double yOffset;
	private int role;

	public PositionConstraint getPositionConstraint() {
		return positionConstraint;
	}

	public void setPositionConstraint(PositionConstraint constraint) {
		this.positionConstraint = constraint;
	}

	
	public double getxOffset() {
		return xOffset;
	}

	public void setxOffset(double xOffset) {
		this.xOffset = xOffset;
	}

	public double getyOffset() {
		return yOffset;
	}

	public void setyOffset(double yOffset) {
		this.yOffset = yOffset;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * Returns null when the constraint leaves x open; for example, x 10 with xOffset 2 gives 12.
	 */
	public Double getXWithOffset() {
		Double x = positionConstraint.getX();
		if (x != null) {
			if (xOffset == 0.)
				return x;
			else
				return x + xOffset;
		}
		return null;
	}

	public Double getYWithOffset() {
		Double y = positionConstraint.getY();
		if (y != null) {
			if (yOffset == 0.)
				return y;
			else
				return y + yOffset;
		}
		return null;
	}

	/**
	 * Only defined axes are replaced: with x 10, offset 0 and y undefined, point (3, 4) becomes
	 * (10, 4). When neither axis is defined, the same point object is returned.
	 */
	public Point constrainPoint(Point p) {
		Double xo = getXWithOffset();
		Double yo = getYWithOffset();
		if (xo == null && yo == null)
			return p;
		double x = xo == null ? p.getX() : xo;
		double y = yo == null ? p.getY() : yo;
		return new Point(x, y);		
	}
	
	public Point constrainPointX(Point p) {
		Double xo = getXWithOffset();
		if (xo == null)
			return p;
		return new Point(xo, p.getY());
	}
	
	public Point constrainPointY(Point p) {
		Double yo = getYWithOffset();
		if (yo == null)
			return p;
		return new Point(p.getX(), yo);
	}

	public double constrainX(double xp) {
		Double xo = getXWithOffset();
		if (xo == null)
			return xp;
		return xo;
	}
	
	public double constrainY(double yp) {
		Double yo = getYWithOffset();
		if (yo == null)
			return yp;
		return yo;
	}

	@Override
	public void visit(Group group) throws Exception {
		group.getShapes().accept(this);
	}

	/**
	 * Matches by equals against the held constraint and stops at the first matching ref. When none
	 * matches, the offsets and role from the previous match stay in place.
	 */
	public boolean checkShape(AbstrShape shape) {
		if (shape.getConstraintRefs() != null) {
			for (AbstrConstraintRef cr : shape.getConstraintRefs()) {
				if (cr instanceof PositionConstraintRef) {
					PositionConstraintRef pcr = (PositionConstraintRef) cr;
					if (pcr.getConstraint().equals(positionConstraint)) {
						setxOffset(pcr.getxOffset());
						setyOffset(pcr.getyOffset());
						setRole(pcr.getRole());
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public void checkAndProcessShape(AbstrShape shape) throws Exception {
		if (checkShape(shape)) {
			shape.accept(this);
		}
	}

	/**
	 * Dispatches every shape in the list, without the reference check that checkAndProcessShape
	 * applies.
	 */
	@Override
	public void visit(ShapeList entities) throws Exception {
		for (AbstrShape shape : entities.getAll())
			shape.accept(this);
	}

	
}
