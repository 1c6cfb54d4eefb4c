package org.evdevia.sketch.entities.constraints;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.visitors.ConstraintRefVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A reference to a certain position of a shape applied into a position
 * constraint.
 */
public class PositionConstraintRef extends AbstrConstraintRef {

	private static final long serialVersionUID = 6864681417447454681L;

	private double xOffset;

	private double yOffset;

	private int role;

	/**
	 * Creates a position constraint ref without initializing any members.
	 * 
	 */
	public PositionConstraintRef() {
	}

	/**
	 * Creates a position constraint reference from an existing one.
	 * 
	 * @param entity
	 *            existing position constraint ref.
	 */
	public PositionConstraintRef(PositionConstraintRef entity) {
		// The base state is copied first, then the three own fields. clone() relies on this
		// constructor, so any new field must also be copied here.
		super(entity);
		this.xOffset = entity.xOffset;
		this.yOffset = entity.yOffset;
		this.role = entity.role;
	}

	/**
	 * Returns the x offset of the position constraint.
	 * 
	 * @return x offset of the position constraint.
	 * 
	 */
	public double getxOffset() {
		return xOffset;
	}

	/**
	 * Sets the x offset of the position constraint.
	 * 
	 * @param xOffset
	 *            the offset to set.
	 */
	public void setXOffset(double xOffset) {
		this.xOffset = xOffset;
	}

	/**
	 * Returns the y offset of the position constraint.
	 * 
	 * @return y offset of the position constraint.
	 * 
	 */
	public double getyOffset() {
		return yOffset;
	}

	/**
	 * Sets the y offset of the position constraint.
	 * 
	 * @param yOffset
	 *            the offset to set.
	 */
	public void setYOffset(double yOffset) {
		this.yOffset = yOffset;
	}

	/**
	 * Returns the role of the constraint reference.
	 * 
	 * @return role of the constraint reference.
	 */
	public int getRole() {
		return role;
	}

	/**
	 * Sets the role of the constraint reference.
	 * 
	 * @param role
	 *            the role to set.
	 */
	public void setRole(int role) {
		this.role = role;
	}

	@Override
	public void accept(ConstraintRefVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		// The hash uses the same fields as equals, so objects that are equal share a hash.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + role;
		long temp;
		// Doubles are hashed by their bit pattern, matching equals, which compares
		// doubleToLongBits. So NaN equals NaN, while 0.0 and -0.0 differ.
		temp = Double.doubleToLongBits(xOffset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(yOffset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// An exact class match is required, so a subclass instance never equals a plain
		// PositionConstraintRef.
		if (getClass() != obj.getClass())
			return false;
		PositionConstraintRef other = (PositionConstraintRef) obj;
		if (role != other.role)
			return false;
		if (Double.doubleToLongBits(xOffset) != Double
				.doubleToLongBits(other.xOffset))
			return false;
		if (Double.doubleToLongBits(yOffset) != Double
				.doubleToLongBits(other.yOffset))
			return false;
		return true;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy is built through the copy constructor, not Object.clone().
		return new PositionConstraintRef(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.POSITION_CONSTRAINT_REFERENCE;
	}
}
