/*
 * Gives every constraint an optional label next to its id and makes each subclass dispatch itself
 * to a ConstraintVisitor. equals and hashCode add the label to the class and id checks of
 * AbstrIdEntity, so relabeling a constraint changes its equality and hash.
 */
package org.evdevia.sketch.entities.base;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.visitors.ConstraintVisitor;

/**
 * Base of the constraints kept in a container's constraint list; shapes refer to them by id.
 */
public abstract class AbstrConstraint extends AbstrIdEntity {

	private static final long serialVersionUID = -6208406458380850862L;

	private String label;

	public AbstrConstraint() {
	}

	public AbstrConstraint(String id) {
		super(id);
	}

	protected AbstrConstraint(AbstrConstraint other) {
		super(other);
		// The label is an immutable String, so sharing the reference keeps the copy independent.
		this.label = other.label;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public abstract void accept(ConstraintVisitor visitor) throws Exception;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((label == null) ? 0 : label.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		return EntityHelper.areEqual(label, ((AbstrConstraint) obj).label);
	}
}
