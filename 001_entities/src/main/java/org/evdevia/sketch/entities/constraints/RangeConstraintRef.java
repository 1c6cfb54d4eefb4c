/*
 * Adds a numeric offset to a constraint reference. The offset is a primitive double, so it is 0.0
 * unless set. equals and hashCode compare it by its bit pattern after the class, id and constraint
 * checks of the superclasses.
 */
package org.evdevia.sketch.entities.constraints;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.visitors.ConstraintRefVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A shape's reference to a range constraint, shifted by an offset in seconds (applied with 31-day
 * months, see CalendarRangeHelper.addDelta).
 */
public class RangeConstraintRef extends AbstrConstraintRef {

	private static final long serialVersionUID = -1651937587331574383L;

	private double offset;

	public RangeConstraintRef() {
	}

	public RangeConstraintRef(RangeConstraintRef entity) {
		super(entity);
		this.offset = entity.offset;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	@Override
	public void accept(ConstraintRefVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.RANGE_CONSTRAINT_REFERENCE;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new RangeConstraintRef(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// The 64 bits are folded into 32 by XOR of the high and low halves. For -0.0 the bits are
		// 0x8000000000000000, which gives Integer.MIN_VALUE, while 0.0 gives 0.
		long temp = Double.doubleToLongBits(offset);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Unlike ==, comparing the bits treats NaN as equal to itself and keeps 0.0 and -0.0
		// apart, which matches hashCode.
		return Double.doubleToLongBits(offset) == Double.doubleToLongBits(((RangeConstraintRef) obj).offset);
	}
}
