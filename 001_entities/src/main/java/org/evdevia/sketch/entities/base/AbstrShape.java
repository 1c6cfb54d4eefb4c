package org.evdevia.sketch.entities.base;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;

/**
 * Base of all shapes: an id entity with an optional list of constraint references.
 */
public abstract class AbstrShape extends AbstrIdEntity {

	private static final long serialVersionUID = 2687624311740219312L;

	/**
	 * Null until set; readers replace it with a fresh list when references are present.
	 */
	private List<AbstrConstraintRef> constraintRefs;

	public AbstrShape() {
	}

	public AbstrShape(String id) {
		super(id);
	}

	/**
	 * Copy constructor; the reference list is copied, the references themselves are shared.
	 */
	protected AbstrShape(AbstrShape other) {
		super(other);
		if (other.constraintRefs != null)
			this.constraintRefs = new ArrayList<AbstrConstraintRef>(other.constraintRefs);
	}

	public List<AbstrConstraintRef> getConstraintRefs() {
		return constraintRefs;
	}

	public void setConstraintRefs(List<AbstrConstraintRef> constraintRefs) {
		this.constraintRefs = constraintRefs;
	}

	/**
	 * Dispatches to the visitor, or to the extension of the visitor that handles this shape kind.
	 */
	public abstract void accept(ExtensibleShapeVisitor visitor) throws Exception;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((constraintRefs == null) ? 0 : constraintRefs.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		return EntityHelper.areEqual(constraintRefs, ((AbstrShape) obj).constraintRefs);
	}
}
