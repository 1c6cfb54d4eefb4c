package org.evdevia.sketch.entities.constraints;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.helpers.CalendarRangeHelper;
import org.evdevia.sketch.entities.helpers.TimeDelta;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that apply a shape's range constraint ref to min, max and time zone values. They
 * also re-anchor live-data range constraints.
 */
public class ConstraintHelper {

	
	private static final Logger log = LoggerFactory.getLogger(ConstraintHelper.class);

	/**
	 * Find the range constraint ref and stop when we found it. Iterating further
	 * makes no sense.
	 * 
	 * @param constraintRefs
	 * @return the range constraint ref we found in the list, or null.
	 */
	private static RangeConstraintRef getRangeConstraintRef(List<AbstrConstraintRef> constraintRefs) {

		if (constraintRefs != null) {
			for (AbstrConstraintRef constraintRef : constraintRefs) {
				// Only the first RangeConstraintRef counts; any later ones are ignored.
				if (constraintRef instanceof RangeConstraintRef)
					return (RangeConstraintRef) constraintRef;
			}

		}
		return null;
	}

	/**
	 * value is in epoch seconds. With a time zone, the offset is applied on a Calendar in that
	 * zone, so the zone's rules such as daylight saving take part. Without one it is plain
	 * seconds.
	 */
	private static double addConstraintOffset(Double value, TimeZone timeZone, double offset) {
		if (timeZone != null) {
			Calendar ca = Calendar.getInstance(timeZone);
			// Seconds to whole milliseconds, e.g. 12.3456 s becomes 12346 ms. Sub-millisecond
			// parts are lost.
			ca.setTimeInMillis(Math.round(value * 1e3));
			CalendarRangeHelper.addDelta(ca, offset);
			return ca.getTimeInMillis() / 1000.;
		}
		else
			return value + offset;
	}

	/**
	 * @param min      the min value to check the constraint against
	 * @param abstrShape
	 * @return The value min update with the range constraint offset or unchanged
	 *         min if constraint not present
	 */
	public static Double getMinByConstraint(Double min, AbstrShape abstrShape) {
		// min is returned only when the shape has no range constraint ref. Otherwise it is
		// replaced, not adjusted, by the constraint's min plus the ref's offset.
		List<AbstrConstraintRef> constraintRefs = abstrShape.getConstraintRefs();
		RangeConstraintRef rangeConstraintRef = getRangeConstraintRef(constraintRefs);
		if (rangeConstraintRef != null) {
			RangeConstraint rangeConstraint = (RangeConstraint) rangeConstraintRef.getConstraint();
			double offset = rangeConstraintRef.getOffset();
			TimeZone timeZone = rangeConstraint.getTimeZone();
			Double rangeConstraintMin = rangeConstraint.getMin();
			return addConstraintOffset(rangeConstraintMin, timeZone, offset);
		}
		else {
			// constraint not present, unchanged min
			return min;
		}
	}

	/**
	 * @param max      the max value to check the constraint against
	 * @param abstrShape
	 * @return The value max update with the range constraint offset or unchanged
	 *         max if constraint not present
	 */
	public static Double getMaxByConstraint(Double max, AbstrShape abstrShape) {
		// Same rule as getMinByConstraint, using the constraint's max.
		List<AbstrConstraintRef> constraintRefs = abstrShape.getConstraintRefs();
		RangeConstraintRef rangeConstraintRef = getRangeConstraintRef(constraintRefs);
		if (rangeConstraintRef != null) {
			RangeConstraint rangeConstraint = (RangeConstraint) rangeConstraintRef.getConstraint();
			double offset = rangeConstraintRef.getOffset();
			TimeZone timeZone = rangeConstraint.getTimeZone();
			Double rangeConstraintMax = rangeConstraint.getMax();
			return addConstraintOffset(rangeConstraintMax, timeZone, offset);
		}
		else {
			// constraint not present, unchanged max
			return max;
		}
	}

	/**
	 * @param timeZone         timezone to get constraint from
	 * @param abstrShape  the shape to find the constraint
	 * @return the constraints timezone or unchanged timeZone if no constraint is
	 *         present.
	 */
	public static TimeZone getTimeZoneByConstraint(TimeZone timeZone, AbstrShape abstrShape) {
		List<AbstrConstraintRef> constraintRefs = abstrShape.getConstraintRefs();
		RangeConstraintRef rangeConstraintRef = getRangeConstraintRef(constraintRefs);
		// A present constraint wins even if its time zone is null, in which case null is returned.
		if (rangeConstraintRef != null) {
			RangeConstraint rangeConstraint = (RangeConstraint) rangeConstraintRef.getConstraint();
			return rangeConstraint.getTimeZone();
		}
		else {
			// constraint not present, unchanged timezone
			return timeZone;
		}
	}
	
	/**
	 * Amends the given constraint range with the new start-/endUtcMillis and
	 * immediately traverses the shapes and imposes the new constraint range.
	 * 
	 * @param shapeVisitorExtender
	 * @param drawing
	 * @param startUtcMillis       start range or null, if nothing should be changed
	 * @param endUtcMillis         end range or null, if nothing should be changed
	 */
	public static void adaptConstraintsForLiveDataFlag(IShapeVisitorExtender shapeVisitorExtender, Drawing drawing, Long startUtcMillis, Long endUtcMillis) {
		ConstraintList cl = drawing.getConstraints();
		// Nothing happens unless the drawing has constraints and at least one bound is given. Only
		// live-data range constraints with a time zone are rewritten, and their min and max are
		// overwritten in place.
		if (cl != null && (startUtcMillis != null || endUtcMillis != null)) {
			// Lazy create ImposeRangeConstraintVisitor so this extension is only
			// installed when needed
			ImposeRangeConstraintVisitor ircv = null;
			
			// traverse all constraints...
			for (AbstrConstraint cstr : cl.getAll()) {
				// we only handle range constraints...
				if (cstr instanceof RangeConstraint) {
					RangeConstraint rc = (RangeConstraint) cstr;
					// if it is "live data" and a time zone is set...
					if (Boolean.TRUE.equals(rc.isLiveData()) && rc.getTimeZone() != null) {
						// then ensure we have our IRCV...
						if (ircv == null) {
							// Registered at most once per call, on the first matching constraint.
							// The same visitor is reused for every later constraint.
							ircv = new ImposeRangeConstraintVisitor();
							shapeVisitorExtender.extendBaseVisitor(ircv, ImposeRangeConstraintVisitor.class);
						}
						// now we need local times to handle daylight-saving...
						Calendar ca = Calendar.getInstance(rc.getTimeZone());
						ca.setTimeInMillis(Math.round(rc.getMin() * 1000.));
						Calendar cb = Calendar.getInstance(rc.getTimeZone());
						cb.setTimeInMillis(Math.round(rc.getMax() * 1000.));

						// calculate the time delta between our start and end
						TimeDelta delta = TimeDelta.of(ca, cb);

						// if we have a start, but no end, keep the delta
						// and add it to the startUtc + dst...
						if (startUtcMillis != null) {
							// When both bounds are given, both are taken as they are and the old
							// span is dropped.
							ca.setTimeInMillis(startUtcMillis);
							if (endUtcMillis == null) {
								cb.setTimeInMillis(startUtcMillis);
								CalendarRangeHelper.addDelta(cb, delta);
							}
						}
						// if we have an end, but no start, keep the delta
						// and subtract it from endUtc + dst
						if (endUtcMillis != null) {
							cb.setTimeInMillis(endUtcMillis);
							if (startUtcMillis == null) {
								ca.setTimeInMillis(endUtcMillis);
								// inverse() steps back from the end by the same span.
								CalendarRangeHelper.addDelta(ca, delta.inverse());
							}
						}

						// set config and impose onto shapes
						rc.setMin(ca.getTimeInMillis() * 1e-3);
						rc.setMax(cb.getTimeInMillis() * 1e-3);
						// The visitor now targets this constraint, so each pass imposes only the
						// current one.
						ircv.setRangeConstraint(rc);
						for (Layer layer : drawing.getLayers().values()) {
							try {
								ircv.visit(layer.getEntities());
							}
							catch (Exception e) {
								log.warn("Unable to impose live data range constraint [" + rc.getId() + "] to drawing [" + drawing.getId() + "]", e);
							}
						}
					}
				}
			}
		}
	}

}
