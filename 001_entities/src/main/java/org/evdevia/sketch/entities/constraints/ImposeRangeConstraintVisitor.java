/*
 * Visitor that shifts a RangeConstraint's min and max by the offset of the shape that currently
 * references it. checkShape loads that offset, and getMinWithOffset/getMaxWithOffset apply it.
 * ConstraintHelper.adaptConstraintsForLiveDataFlag sets the constraint and then visits every
 * layer's entities.
 */
package org.evdevia.sketch.entities.constraints;

import java.time.Instant;
import java.util.Calendar;
import java.util.Locale;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.helpers.CalendarRangeHelper;
import org.evdevia.sketch.entities.helpers.TimeDelta;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;

public class ImposeRangeConstraintVisitor extends ExtensibleShapeVisitor {

	private RangeConstraint rangeConstraint;
	private Locale locale;
	/**
	 * checkShape replaces this for each matching shape; until then it holds TimeDelta.EMPTY_DELTA.
	 */
	private TimeDelta offset = TimeDelta.EMPTY_DELTA;

	public RangeConstraint getRangeConstraint() {
		return rangeConstraint;
	}

	public Locale getLocale() {
		return locale;
	}

	public TimeDelta getOffset() {
		return offset;
	}

	public void setRangeConstraint(RangeConstraint constraint) {
		this.rangeConstraint = constraint;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setOffset(TimeDelta delta) {
		this.offset = delta;
	}

	/**
	 * Needs rangeConstraint to be set. Without a time zone, the delta is added to an Instant; with
	 * one, a Calendar in that zone is used so the delta goes through calendar fields. Seconds are
	 * first rounded to whole milliseconds, so 1.0004 s becomes 1000 ms.
	 */
	public double applyOffset(double epochSeconds) {
		if (rangeConstraint.getTimeZone() == null) {
			Instant ix = Instant.ofEpochMilli(Math.round(epochSeconds * 1e3));
			return offset.addDeltaTo(ix).toEpochMilli() / 1000.;
		}
		else {
			Calendar a = Calendar.getInstance(rangeConstraint.getTimeZone());
			a.setTimeInMillis(Math.round(epochSeconds * 1e3));
			CalendarRangeHelper.addDelta(a, offset);
			return a.getTimeInMillis() * 1e-3;
		}
	}

	public double getMinWithOffset() {
		return applyOffset(rangeConstraint.getMin());
	}

	public double getMaxWithOffset() {
		return applyOffset(rangeConstraint.getMax());
	}

	@Override
	public void visit(Group group) throws Exception {
		group.getShapes().accept(this);
	}

	public boolean checkShape(AbstrShape shape) {
		if (shape.getConstraintRefs() != null) {
			for (AbstrConstraintRef cr : shape.getConstraintRefs()) {
				if (cr instanceof RangeConstraintRef) {
					RangeConstraintRef rcr = (RangeConstraintRef) cr;
					// Unlike the position visitor, this matches by constraint id, and it turns the
					// ref's plain offset into a TimeDelta.
					if (rcr.getConstraint().getId().equals(rangeConstraint.getId())) {
						setOffset(TimeDelta.fromOldOffset(rcr.getOffset()));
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

	@Override
	public void visit(ShapeList entities) throws Exception {
		for (AbstrShape shape : entities.getAll())
			shape.accept(this);
	}
}
