/*
 * Adds no state to AbstrConstraintRef, so equality and hash come unchanged from its id and
 * constraint checks. The class supplies only the visitor dispatch, the tag name and a clone whose
 * copy points at the same constraint object.
 */
package org.evdevia.sketch.entities.constraints;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.visitors.ConstraintRefVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A shape's reference to a shape constraint; it holds nothing but the constraint.
 */
public class ShapeConstraintRef extends AbstrConstraintRef {

	private static final long serialVersionUID = 8121583716287305526L;

	public ShapeConstraintRef() {
	}

	public ShapeConstraintRef(ShapeConstraintRef entity) {
		super(entity);
	}

	@Override
	public void accept(ConstraintRefVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.SHAPE_CONSTRAINT_REFERENCE;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new ShapeConstraintRef(this);
	}
}
