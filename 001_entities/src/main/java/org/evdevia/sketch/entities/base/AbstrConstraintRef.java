package org.evdevia.sketch.entities.base;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.visitors.ConstraintRefVisitor;

/**
 * A shape's reference to a constraint. The formats store only the constraint's id, which readers
 * resolve against the enclosing containers.
 */
public abstract class AbstrConstraintRef extends AbstrIdEntity {

	private static final long serialVersionUID = 4711474226432935536L;

	private AbstrConstraint constraint;

	public AbstrConstraintRef() {
	}

	/**
	 * Copy constructor; the constraint is shared, not copied.
	 */
	protected AbstrConstraintRef(AbstrConstraintRef other) {
		super(other);
		this.constraint = other.constraint;
	}

	public AbstrConstraint getConstraint() {
		return constraint;
	}

	public void setConstraint(AbstrConstraint constraint) {
		this.constraint = constraint;
	}

	public abstract void accept(ConstraintRefVisitor visitor) throws Exception;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((constraint == null) ? 0 : constraint.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		return EntityHelper.areEqual(constraint, ((AbstrConstraintRef) obj).constraint);
	}
}
