/*
 * Draws the grid lines of one chart axis into a PDF render context. The display range decides the
 * layout: logarithmic, plain linear, or calendar-based when it has a time zone. Each tick value is
 * mapped linearly onto the segment from p1 to p2, and a line of offset gridDelta is stroked from
 * that point. Major lines use the regular style, or the zero style when highlighting applies;
 * minor lines are drawn only when a subtick style is set. Near an axis end where the other axis is
 * shown, ticks inside a small inset are skipped. Every line sets the stroke style on the shared
 * context before stroking, so the context keeps the last style set.
 */
package org.evdevia.sketch.pdf.scientific.util;

import java.io.IOException;
import java.util.Calendar;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.transform.RangeHelper;

public class GridDrawHelper {
	/**
	 * Nothing is drawn without a display range or when the grid is hidden. The logarithmic check
	 * comes first, so a logarithmic range with a time zone still gets the logarithmic grid.
	 */
	public static void drawGrid(GridMetric gridMetric, AbstrEntitiesRenderer baseVisitor, DisplayRange displayRange, AxisVisibility otherAxisVisibility, Point p1, Point p2, Point gridDelta) throws IOException {
		if ((displayRange == null) || !gridMetric.isShow())
			return;
		if (displayRange.isLogarithmic())
			drawLogarithmicGrid(gridMetric, baseVisitor, displayRange, otherAxisVisibility, p1, p2, gridDelta);
		else if (displayRange.getTimeZone() == null)
			drawLinearGrid(gridMetric, baseVisitor, displayRange, otherAxisVisibility, p1, p2, gridDelta);
		else
			drawDateGrid(gridMetric, baseVisitor, displayRange, otherAxisVisibility, p1, p2, gridDelta);
	}

	/**
	 * The zero style applies only when the value is at zero and the grid metric asks for zero
	 * highlighting.
	 */
	private static void drawGridLine(GridMetric gridMetric, AbstrEntitiesRenderer baseVisitor, Point currentGridDelta, double x0,
			double y0, boolean zero) throws IOException {
		IPdfRenderContext context = baseVisitor.getCtx();
		if (zero && gridMetric.isHighlightZero())
			context.setStrokeStyle(gridMetric.getZeroLine());
		else
			context.setStrokeStyle(gridMetric.getRegularLine());
		context.moveTo(x0, y0);
		context.lineTo(x0 + currentGridDelta.getX(), y0 + currentGridDelta.getY());
		context.stroke();
	}

	private static void drawMinorGridLine(GridMetric gridMetric, AbstrEntitiesRenderer baseVisitor, Point currentGridDelta, double x0,
			double y0) throws IOException {
		IPdfRenderContext context = baseVisitor.getCtx();
		context.setStrokeStyle(gridMetric.getSubtickLineStyle());
		context.moveTo(x0, y0);
		context.lineTo(x0 + currentGridDelta.getX(), y0 + currentGridDelta.getY());
		context.stroke();
	}

	private static void drawLinearGrid(GridMetric gridMetric, AbstrEntitiesRenderer baseVisitor, DisplayRange displayRange,
			AxisVisibility otherAxisVisibility, Point p1, Point p2, Point gridDelta) throws IOException {
		int n = displayRange.getNticks();
		// Values closer to zero than 1e-8 of the tick span count as zero, which absorbs rounding
		// left by the interpolation below.
		double tolerance = (displayRange.getMax() - displayRange.getMin()) * 1e-8;
		double vmin = displayRange.getOriginalMin();
		double vmax = displayRange.getOriginalMax();
		// When the other axis sits at this end, the bound moves inward by 1% of a tick distance,
		// which drops a line lying on top of it.
		if ((otherAxisVisibility == AxisVisibility.VISIBLE_MIN) || (otherAxisVisibility == AxisVisibility.VISIBLE_BOTH))
			vmin += 0.01 * displayRange.getTickDistance();
		if ((otherAxisVisibility == AxisVisibility.VISIBLE_MAX) || (otherAxisVisibility == AxisVisibility.VISIBLE_BOTH))
			vmax -= 0.01 * displayRange.getTickDistance();
		for (int i = 0; i <= n; i++) {
			// Tick values step evenly from getMin to getMax in n parts: min 0, max 10 and n 5 give
			// 0, 2, 4, 6, 8 and 10.
			double v = (i * displayRange.getMax() + (n - i) * displayRange.getMin()) / n;
			if ((v >= vmin) && (v <= vmax)) {
				// Positions use the original range: with an original range of 0 to 10, v = 4 gives
				// f0 0.4 and f1 0.6, a point 40% of the way from p1 to p2.
				double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double x0 = f0 * p2.getX() + f1 * p1.getX();
				double y0 = f0 * p2.getY() + f1 * p1.getY();
				drawGridLine(gridMetric, baseVisitor, gridDelta, x0, y0, Math.abs(v) < tolerance);
			}
			if (gridMetric.getSubtickLineStyle() != null) {
				// Minor values step upward from the major value, minorTicksPerTick - 1 times. This
				// also runs after the last major tick, where the bounds check drops values past
				// vmax.
				for (int j = 1; j < displayRange.getMinorTicksPerTick(); j++) {
					v += displayRange.getMinorTickDistance();
					if ((v < vmin) || (v > vmax))
						continue;
					double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					double x0 = f0 * p2.getX() + f1 * p1.getX();
					double y0 = f0 * p2.getY() + f1 * p1.getY();
					drawMinorGridLine(gridMetric, baseVisitor, gridDelta, x0, y0);
				}
			}
		}
	}

	private static void drawLogarithmicGrid(GridMetric gridMetric, AbstrEntitiesRenderer baseVisitor, DisplayRange displayRange,
			AxisVisibility otherAxisVisibility, Point p1, Point p2, Point gridDelta) throws IOException {
		int n = displayRange.getNticks();

		// The absolute span and the min/max bounds let inverted ranges, where the original min
		// exceeds the max, work here.
		double tolerance = Math.abs(displayRange.getMax() - displayRange.getMin()) * 1e-8;
		double vmin = Math.min(displayRange.getOriginalMin(), displayRange.getOriginalMax());
		double vmax = Math.max(displayRange.getOriginalMin(), displayRange.getOriginalMax());
		// The inset here is 1% of the mean tick span, computed from the bounds rather than taken
		// from the tick distance.
		if ((otherAxisVisibility == AxisVisibility.VISIBLE_MIN) || (otherAxisVisibility == AxisVisibility.VISIBLE_BOTH))
			vmin += 0.01 * (vmax - vmin) / displayRange.getNticks();
		if ((otherAxisVisibility == AxisVisibility.VISIBLE_MAX) || (otherAxisVisibility == AxisVisibility.VISIBLE_BOTH))
			vmax -= 0.01 * (vmax - vmin) / displayRange.getNticks();

		Point oldP1 = p1;
		Point oldP2 = p2;
		// On inverse ranges p1 and p2 swap before mapping. Both are replaced by new Point objects,
		// so the caller's points are not the ones used.
		p1 = (displayRange.isInverse()) ? oldP2 : oldP1;
		p1 = new Point(p1.getX(), p1.getY());
		p2 = (displayRange.isInverse()) ? oldP1 : oldP2;
		p2 = new Point(p2.getX(), p2.getY());

		for (int i = 0; i <= n; i++) {
			double v = (i * displayRange.getMax() + (n - i) * displayRange.getMin()) / n;
			// The strict comparisons leave out lines exactly on either bound, even without an
			// inset.
			if ((v > vmin) && (v < vmax)) {
				double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double x0 = f0 * p2.getX() + f1 * p1.getX();
				double y0 = f0 * p2.getY() + f1 * p1.getY();
				drawGridLine(gridMetric, baseVisitor, gridDelta, x0, y0, Math.abs(v) < tolerance);
			}

			// Minor lines run only for precision 3 and never after the last major tick, since i <
			// n.
			if ((gridMetric.getSubtickLineStyle() != null) && (displayRange.getPrecision() == 3) && (i < n)) {
				// With 10 minor ticks per tick, lines sit at log10(2..9) of a decade; otherwise
				// only at 2 and 5, e.g. offsets 0.301 and 0.699 of a tick distance of 1.
				int j0 = 2;
				int dj = (displayRange.getMinorTicksPerTick() == 10) ? 1 : 3;
				int j1 = (displayRange.getMinorTicksPerTick() == 10) ? 10 : 8;
				for (int j = j0; j < j1; j += dj) {
					double vv = v + displayRange.getTickDistance() * Math.log10(j);
					if ((vv > vmin) && (vv < vmax)) {
						double f0 = (vv - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
						double f1 = (displayRange.getOriginalMax() - vv) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
						double x0 = f0 * p2.getX() + f1 * p1.getX();
						double y0 = f0 * p2.getY() + f1 * p1.getY();
						drawMinorGridLine(gridMetric, baseVisitor, gridDelta, x0, y0);
					}
				}
			}
		}
	}

	private static void drawDateGrid(GridMetric gridMetric, AbstrEntitiesRenderer baseVisitor, DisplayRange displayRange,
			AxisVisibility currentOtherAxisVisibility, Point p1, Point p2, Point gridDelta) throws IOException {
		int n = displayRange.getNticks();
		// The walk starts at the range minimum as a calendar in the range's own time zone. Tick
		// values are seconds, derived from the calendar's milliseconds.
		Calendar current = RangeHelper.calendarFromTs(displayRange.getTimeZone(), displayRange.getMin());
		// Day ticks more than 5 apart are treated as the ten-day scheme, which resets at each
		// month start.
		boolean isTenDays = (displayRange.getTickUnit() == 'd') && (displayRange.getTickDistance() > 5);
		double vmin = displayRange.getOriginalMin();
		double vmax = displayRange.getOriginalMax();
		if ((currentOtherAxisVisibility == AxisVisibility.VISIBLE_MIN) || (currentOtherAxisVisibility == AxisVisibility.VISIBLE_BOTH))
			vmin += 0.01 * (vmax - vmin) / displayRange.getNticks();
		if ((currentOtherAxisVisibility == AxisVisibility.VISIBLE_MAX) || (currentOtherAxisVisibility == AxisVisibility.VISIBLE_BOTH))
			vmax -= 0.01 * (vmax - vmin) / displayRange.getNticks();
		for (int i = 0; i <= n; i++) {
			double v = current.getTimeInMillis() * 1e-3;
			if ((v > vmin) && (v < vmax)) {
				double f0 = (v - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double f1 = (displayRange.getOriginalMax() - v) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double x0 = f0 * p2.getX() + f1 * p1.getX();
				double y0 = f0 * p2.getY() + f1 * p1.getY();
				// Date grids never use the zero style.
				drawGridLine(gridMetric, baseVisitor, gridDelta, x0, y0, false);
			}
			Calendar next;
			// From day 21 on, the step goes to day 1 of the next month: on day 21 of a 31-day
			// month it adds 1 + 31 - 21 = 11, when the tick field counts days.
			if (isTenDays && (current.get(Calendar.DAY_OF_MONTH) >= 21)) {
				next = RangeHelper.cloneAdd(current, displayRange.getTickCalendarField(), 1 + current.getActualMaximum(Calendar.DAY_OF_MONTH) - current.get(Calendar.DAY_OF_MONTH));
			} else
				next = RangeHelper.cloneAdd(current, displayRange.getTickCalendarField(), (int)displayRange.getTickDistance());
			if (gridMetric.getSubtickLineStyle() != null) {
				// Minor ticks start one minor step after the current major tick and advance on
				// this clone until they reach the next major tick. Unlike major lines, they are
				// kept when they land exactly on a bound.
				Calendar minorTick = RangeHelper.cloneAdd(current, displayRange.getMinorTickCalendarField(), (int)displayRange.getMinorTickDistance());
				while (minorTick.before(next)) {
					double vm = minorTick.getTimeInMillis() * 1e-3;
					if ((vm >= vmin) && (vm <= vmax)) {
						double f0 = (vm - displayRange.getOriginalMin()) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
						double f1 = (displayRange.getOriginalMax() - vm) / (displayRange.getOriginalMax() - displayRange.getOriginalMin());
						double x0 = f0 * p2.getX() + f1 * p1.getX();
						double y0 = f0 * p2.getY() + f1 * p1.getY();
						drawMinorGridLine(gridMetric, baseVisitor, gridDelta, x0, y0);
					}
					minorTick.add(displayRange.getMinorTickCalendarField(), (int)displayRange.getMinorTickDistance());
				}
			}
			current = next;
		}
	}
}
