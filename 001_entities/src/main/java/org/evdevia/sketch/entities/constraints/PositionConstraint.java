/*
 * Stores an optional x and y as boxed Doubles so that null can mean an unset axis. The copy
 * constructor, clone, equals and hashCode cover the id and label inherited through AbstrConstraint
 * plus these two values. accept hands the constraint to the visitor's PositionConstraint overload.
 */
package org.evdevia.sketch.entities.constraints;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.visitors.ConstraintVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * Snaps the referring shapes to a common x and/or y coordinate; a null coordinate leaves that axis
 * free.
 */
public class PositionConstraint extends AbstrConstraint {

	private static final long serialVersionUID = 2304530935446186446L;

	private Double x;
	private Double y;

	public PositionConstraint() {
	}

	public PositionConstraint(PositionConstraint entity) {
		super(entity);
		// Double is immutable, so copying the references yields an independent copy.
		this.x = entity.x;
		this.y = entity.y;
	}

	public Double getX() {
		return x;
	}

	public void setX(Double x) {
		this.x = x;
	}

	public Double getY() {
		return y;
	}

	public void setY(Double y) {
		this.y = y;
	}

	@Override
	public void accept(ConstraintVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.POSITION_CONSTRAINT;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds the copy through the copy constructor instead of Object.clone, so Cloneable is
		// not needed. A subclass that does not override clone gets a plain PositionConstraint
		// back.
		return new PositionConstraint(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Double.hashCode folds the value's bits, so 0.0 hashes to 0 while -0.0 hashes to
		// Integer.MIN_VALUE.
		result = prime * result + ((x == null) ? 0 : x.hashCode());
		result = prime * result + ((y == null) ? 0 : y.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		PositionConstraint other = (PositionConstraint) obj;
		return EntityHelper.areEqual(x, other.x) && EntityHelper.areEqual(y, other.y);
	}
}
