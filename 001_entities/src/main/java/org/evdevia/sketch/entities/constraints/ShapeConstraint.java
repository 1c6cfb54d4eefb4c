package org.evdevia.sketch.entities.constraints;

import java.util.List;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.visitors.ConstraintVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A constraint referring to a list of shapes by their ids together with a
 * list of reference points.
 */
public class ShapeConstraint extends AbstrConstraint {

	private static final long serialVersionUID = -6505978836160442412L;
	/**
	 * Both lists stay null until set, so getters may return null.
	 */
	private List<String> shapeIds;
	private List<Point> refPoints;

	/**
	 * Returns the shapeIds of this constraint.
	 * 
	 * @return the shape ids that are referred.
	 */
	public List<String> getShapeIds() {
		return shapeIds;
	}

	/**
	 * Sets the shapeIds of this constraint.
	 * 
	 * @param shapeIds
	 *            the shapeIds to set
	 */
	public void setShapeIds(List<String> shapeIds) {
		this.shapeIds = shapeIds;
	}

	/**
	 * Returns the reference points of this constraint.
	 * 
	 * @return the reference points.
	 */
	public List<Point> getRefPoints() {
		return refPoints;
	}

	/**
	 * Sets the reference points of this constraint.
	 * 
	 * @param refPoints
	 *            the refPoints to set
	 */
	public void setRefPoints(List<Point> refPoints) {
		this.refPoints = refPoints;
	}

	/**
	 * Creates a shape constraint from an existing one. The lists are shared,
	 * not copied.
	 * 
	 * @param entity
	 *            existing shape constraint.
	 */
	public ShapeConstraint(ShapeConstraint entity) {
		super(entity);
		this.refPoints = entity.refPoints;
		this.shapeIds = entity.shapeIds;
	}

	/**
	 * Creates a shape constraint with the given id.
	 * 
	 * @param id
	 *            id to set for the new entity.
	 */
	public ShapeConstraint(String id) {
		// Only the id is set. Both lists remain null.
		super(id);
	}

	/**
	 * Creates an uninitialized shape constraint.
	 */
	public ShapeConstraint() {
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.SHAPE_CONSTRAINT;
	}

	@Override
	public void accept(ConstraintVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The clone shares both lists with this constraint, so adding a shape id to the clone's
		// list changes the original too.
		return new ShapeConstraint(this);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShapeConstraint other = (ShapeConstraint) obj;
		// A null list and an empty list are not equal here. List.equals is order-sensitive, so the
		// same ids in another order make the constraints unequal.
		if (shapeIds == null ? other.shapeIds != null : !shapeIds.equals(other.shapeIds))
			return false;
		if (refPoints == null ? other.refPoints != null : !refPoints.equals(other.refPoints))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		long temp;
		if (shapeIds != null && !shapeIds.isEmpty())
			temp = prime * result + (shapeIds.size() % 2 == 0 ? 1231 : 1237);
		else
			temp = prime * result + 1373;
		if (refPoints != null && !refPoints.isEmpty())
			temp = Double.doubleToLongBits(refPoints.get(0).getX());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		if (refPoints != null && !refPoints.isEmpty())
			temp = Double.doubleToLongBits(refPoints.get(0).getY());
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}
}
