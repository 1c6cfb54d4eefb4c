/*
 * Keeps a range with optional bounds, a live-data flag, a precision and a time zone. The boxed
 * types let min, max and liveData be unset, while precision, an int, is 0 when never set. clone
 * copies field by field through the copy constructor, and equals and hashCode compare all five
 * fields after the superclasses' class, id and label checks.
 */
package org.evdevia.sketch.entities.constraints;

import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.visitors.ConstraintVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * A common value range (for time axes: epoch seconds) for the referring shapes. A live-data range
 * with a time zone is moved along with the current time by ConstraintHelper.
 */
public class RangeConstraint extends AbstrConstraint {

	private static final long serialVersionUID = -3913018616906040123L;

	/**
	 * Boxed, so isLiveData can return null, and a caller that unboxes it needs a null check first.
	 */
	private Boolean liveData;
	private Double min;
	private Double max;
	/**
	 * No range check is made here; a negative value is stored as given.
	 */
	private int precision;
	private TimeZone timeZone;

	public RangeConstraint() {
	}

	public RangeConstraint(RangeConstraint entity) {
		super(entity);
		this.liveData = entity.liveData;
		this.min = entity.min;
		this.max = entity.max;
		this.precision = entity.precision;
		// The TimeZone reference is shared with the source, so changing its offset later affects
		// both constraints.
		this.timeZone = entity.timeZone;
	}

	public Boolean isLiveData() {
		return liveData;
	}

	public void setLiveData(Boolean liveData) {
		this.liveData = liveData;
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public void accept(ConstraintVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.RANGE_CONSTRAINT;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new RangeConstraint(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((liveData == null) ? 0 : liveData.hashCode());
		result = prime * result + ((min == null) ? 0 : min.hashCode());
		result = prime * result + ((max == null) ? 0 : max.hashCode());
		// An int is its own hash, so precision is added as is.
		result = prime * result + precision;
		result = prime * result + ((timeZone == null) ? 0 : timeZone.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		RangeConstraint other = (RangeConstraint) obj;
		// The int comparison comes first; a mismatch there skips the object comparisons that
		// follow.
		return precision == other.precision && EntityHelper.areEqual(liveData, other.liveData)
				&& EntityHelper.areEqual(min, other.min) && EntityHelper.areEqual(max, other.max)
				&& EntityHelper.areEqual(timeZone, other.timeZone);
	}
}
