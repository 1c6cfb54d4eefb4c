/*
 * Draws a chart axis, its ticks, its tick labels and its grid lines onto the canvas context held
 * by an EntitiesDrawVisitor. drawAxis and drawGridMetric each choose one of three branches:
 * logarithmic, plain linear, or calendar dates when the DisplayRange has a time zone id. Every
 * branch turns a tick value into a point on the p1–p2 segment by linear interpolation between
 * originalMin and originalMax. gridDelta gives the direction of ticks and grid lines, and labels
 * are placed on the opposite side of it. The box of each drawn label can be merged into a
 * caller-supplied BoundingBox.
 */
package org.evdevia.sketch.gwt.scientific.canvas.helpers;

import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;

import java.util.Date;

import org.evdevia.gwt.extras.date.DateTimeHelper;
import org.evdevia.gwt.extras.date.TimeZoneRegistry;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.TextDrawVisitorHelper;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.helpers.DisplayRange;

/**
 * Has only static methods, and being abstract it cannot be instantiated.
 */
public abstract class AxisDrawHelper {
	/**
	 * Serves two purposes: the gap in drawing units between a tick and its label, and the step
	 * threshold above which daily ticks switch to the ten-day pattern.
	 */
	private static final double STD_MARGIN = 5;

	/**
	 * A new format is built on each call. The pattern keeps at most three fraction digits, so 2.5
	 * prints as "2.5" and 4.0 prints as "4".
	 */
	private static NumberFormat getNumberFormat() {
		return NumberFormat.getFormat("0.###");
	}

	/**
	 * gridDelta is used at full length here, so a grid line spans the whole plot. Unlike ticks, it
	 * is not normalised. The zero stroke is used only if the caller flags the line as zero and the
	 * metric enables highlighting.
	 */
	private static void drawGridLine(final EntitiesDrawVisitor baseVisitor, final JsGridMetric gridMetric,
			final JsPoint gridDelta, final double x0, final double y0, final boolean zero) {
		if (zero && gridMetric.isHighlightZero()) {
			baseVisitor.processStrokeStyle(gridMetric.getZeroStroke());
		} else {
			baseVisitor.processStrokeStyle(gridMetric.getRegularStroke());
		}
		baseVisitor.getCtx().beginPath();
		baseVisitor.getCtx().moveTo(x0, y0);
		baseVisitor.getCtx().lineTo(x0 + gridDelta.getX(), y0 + gridDelta.getY());
		baseVisitor.getCtx().stroke();
	}

	private static void drawLogarithmicGrid(final EntitiesDrawVisitor baseVisitor, final JsGridMetric gridMetric,
			final JsPoint gridDelta, final DisplayRange displayRange, final String otherAxisVisibility, final JsPoint p1,
			final JsPoint p2) {
		final int n = displayRange.getNticks();
		// Tolerance for treating a tick value as zero despite rounding error, as one
		// hundred-millionth of the span. For example, a span of 5 gives 5e-8.
		final double d = Math.abs(displayRange.getMax() - displayRange.getMin()) * 1e-8;
		double vmin = Math.min(displayRange.getOriginalMin(), displayRange.getOriginalMax());
		double vmax = Math.max(displayRange.getOriginalMin(), displayRange.getOriginalMax());
		// Narrows the accepted window by 1% of one tick step at the named end or ends, so no grid
		// line is drawn right at that edge. For example, with an original range of 0..10 and 5
		// ticks, "min" raises vmin to 0.02, and the line at 0 is skipped.
		if (otherAxisVisibility.equals("min") || otherAxisVisibility.equals("both")) {
			vmin += 0.01D * (vmax - vmin) / displayRange.getNticks();
		}
		if (otherAxisVisibility.equals("max") || otherAxisVisibility.equals("both")) {
			vmax -= 0.01D * (vmax - vmin) / displayRange.getNticks();
		}
		for (int i = 0; i <= n; ++i) {
			// Steps evenly from getMin at i = 0 to getMax at i = n. For example, min 0, max 10 and
			// n 5 give 0, 2, 4, 6, 8, 10.
			final double v = ((i * displayRange.getMax()) + ((n - i) * displayRange.getMin())) / n;
			if (v < vmin || v > vmax) {
				continue;
			}
			// f0 and f1 add up to 1, so the point lands on p1 when v equals originalMin and on p2
			// when v equals originalMax. For example, originalMin 0, originalMax 10 and v = 2 give
			// f0 = 0.2, a fifth of the way from p1.
			double f0 = (v - displayRange.getOriginalMin())
					/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
			double f1 = (displayRange.getOriginalMax() - v)
					/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
			double x0 = f0 * p2.getX() + f1 * p1.getX();
			double y0 = f0 * p2.getY() + f1 * p1.getY();
			drawGridLine(baseVisitor, gridMetric, gridDelta, x0, y0, Math.abs(v) < d);

			// At precision 3, extra lines are placed at log10(2) and log10(5) of a tick step past
			// v, because j takes only 2 and 5 before reaching 8. With a step of 1 these sit 0.301
			// and 0.699 into the decade. They are not checked against vmin/vmax.
			if (displayRange.getPrecision() == 3) {
				for (int j = 2; j < 8; j += 3) {
					final double vv = v + displayRange.getTickDistance() * Math.log10(j);
					f0 = (vv - displayRange.getOriginalMin())
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					f1 = (displayRange.getOriginalMax() - vv)
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					x0 = f0 * p2.getX() + f1 * p1.getX();
					y0 = f0 * p2.getY() + f1 * p1.getY();
					drawGridLine(baseVisitor, gridMetric, gridDelta, x0, y0, false);
				}
			}
		}
	}

	private static void drawLinearGrid(final EntitiesDrawVisitor baseVisitor, final JsGridMetric gridMetric,
			final JsPoint gridDelta, final DisplayRange displayRange, final String otherAxisVisibility, final JsPoint p1,
			final JsPoint p2) {
		final int n = displayRange.getNticks();
		// Same zero tolerance as the logarithmic grid. Here the span is taken with its sign.
		final double d = (displayRange.getMax() - displayRange.getMin()) * 1e-8;

		double vmin = displayRange.getOriginalMin();
		double vmax = displayRange.getOriginalMax();
		// The margin is 1% of the tick distance. A distance of 2 moves the edge by 0.02.
		if (otherAxisVisibility.equals("min") || otherAxisVisibility.equals("both")) {
			vmin += 0.01D * displayRange.getTickDistance();
		}
		if (otherAxisVisibility.equals("max") || otherAxisVisibility.equals("both")) {
			vmax -= 0.01D * displayRange.getTickDistance();
		}

		for (int i = 0; i <= n; ++i) {
			final double v = ((i * displayRange.getMax()) + ((n - i) * displayRange.getMin())) / n;

			// Values from the getMin..getMax run can lie outside the narrowed original range; such
			// values are skipped.
			if (v < vmin || v > vmax) {
				continue;
			}

			final double f0 = (v - displayRange.getOriginalMin())
					/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
			final double f1 = (displayRange.getOriginalMax() - v)
					/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
			final double x0 = f0 * p2.getX() + f1 * p1.getX();
			final double y0 = f0 * p2.getY() + f1 * p1.getY();
			drawGridLine(baseVisitor, gridMetric, gridDelta, x0, y0, Math.abs(v) < d);
		}
	}

	/**
	 * Starts at the calendar date for getMin in the range's time zone and advances that date n
	 * times. Each date is converted back to a numeric value to find its position. A line exactly
	 * at either end is never drawn, because both comparisons are strict, and zero is never
	 * highlighted.
	 */
	private static void drawDateGrid(final EntitiesDrawVisitor baseVisitor, final JsGridMetric gridMetric,
			final JsPoint gridDelta, final DisplayRange displayRange, final String otherAxisVisibility, final JsPoint p1,
			final JsPoint p2) {
		final int n = displayRange.getNticks();
		Date d = TimeZoneRegistry.INSTANCE.convertTimeStamp(displayRange.getMin(), displayRange.getTimeZoneId());

		// Ten-day mode applies when the unit is days and the step exceeds STD_MARGIN (five).
		final boolean isTenDays = (displayRange.getTickUnit() == 'd') && (displayRange.getTickDistance() > STD_MARGIN);

		double vmin = displayRange.getOriginalMin();
		double vmax = displayRange.getOriginalMax();
		if (otherAxisVisibility.equals("min") || otherAxisVisibility.equals("both")) {
			vmin += 0.01D * (vmax - vmin) / displayRange.getNticks();
		}
		if (otherAxisVisibility.equals("max") || otherAxisVisibility.equals("both")) {
			vmax -= 0.01D * (vmax - vmin) / displayRange.getNticks();
		}

		for (int i = 0; i <= n; ++i) {
			final double v = TimeZoneRegistry.INSTANCE.convertDate(d, displayRange.getTimeZoneId());
			if ((v > vmin) && (v < vmax)) {
				final double f0 = (v - displayRange.getOriginalMin())
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				final double f1 = (displayRange.getOriginalMax() - v)
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				final double x0 = f0 * p2.getX() + f1 * p1.getX();
				final double y0 = f0 * p2.getY() + f1 * p1.getY();
				drawGridLine(baseVisitor, gridMetric, gridDelta, x0, y0, false);
			}
			// Once the day of the month reaches 21, the next step jumps to the 1st of the
			// following month rather than adding the step. For example, from the 21st of a 31-day
			// month it adds 1 + 31 - 21 = 11 days. With a step of 10 starting on the 1st, lines
			// fall on the 1st, 11th and 21st of each month.
			if ((isTenDays) && (d.getDate() >= 21)) {
				d = DateTimeHelper.addToPart(d, displayRange.getTickUnit(), 1 + DateTimeHelper.getDaysPerMonth(d) - d.getDate());
			} else {
				d = DateTimeHelper.addToPart(d, displayRange.getTickUnit(), (int) displayRange.getTickDistance());
			}
		}
	}

	/**
	 * The logarithmic test comes first, so a logarithmic range never takes the date branch even if
	 * it has a time zone id. A null id selects the linear grid.
	 */
	public static void drawGridMetric(final EntitiesDrawVisitor baseVisitor, final JsGridMetric gridMetric,
			final JsPoint gridDelta, final DisplayRange displayRange, final String otherAxisVisibility, final JsPoint p1,
			final JsPoint p2) {
		if (displayRange.isLogarithmic()) {
			drawLogarithmicGrid(baseVisitor, gridMetric, gridDelta, displayRange, otherAxisVisibility, p1, p2);
		} else {
			if (displayRange.getTimeZoneId() == null) {
				drawLinearGrid(baseVisitor, gridMetric, gridDelta, displayRange, otherAxisVisibility, p1, p2);
			} else {
				drawDateGrid(baseVisitor, gridMetric, gridDelta, displayRange, otherAxisVisibility, p1, p2);
			}
		}
	}

	/**
	 * Sets a black stroke, the axis tick line width and square caps. The tick helpers set no
	 * stroke style of their own, so in drawAxis the ticks inherit these settings.
	 */
	public static void drawAxisLine(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final JsPoint p1,
			final JsPoint p2) {
		baseVisitor.getCtx().setDashPattern(null, 0);
		baseVisitor.getCtx().setLineWidth(axis.getTickLineWidth());
		baseVisitor.getCtx().setStrokeStyle("black");
		baseVisitor.getCtx().setLineCap("square");
		baseVisitor.getCtx().beginPath();
		baseVisitor.getCtx().moveTo(p1.getX(), p1.getY());
		baseVisitor.getCtx().lineTo(p2.getX(), p2.getY());
		baseVisitor.getCtx().stroke();
	}

	/**
	 * fac scales gridDelta to unit length, so a minor tick is half the tick size whatever the grid
	 * length. For example, gridDelta (0, 200) gives fac 1/200; with tick size 6 the minor tick is
	 * 3 units long and a major tick is 6.
	 */
	private static void drawMinorTick(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final JsPoint gridDelta,
			final double x0, final double y0, final double fac) {
		baseVisitor.getCtx().beginPath();
		baseVisitor.getCtx().moveTo(x0, y0);
		baseVisitor.getCtx().lineTo(x0 + fac * 0.5D * axis.getTickSize() * gridDelta.getX(),
				y0 + fac * 0.5D * axis.getTickSize() * gridDelta.getY());
		baseVisitor.getCtx().stroke();
	}

	private static void drawMajorTick(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final JsPoint gridDelta,
			final double x0, final double y0, final double fac) {
		baseVisitor.getCtx().beginPath();
		baseVisitor.getCtx().moveTo(x0, y0);
		baseVisitor.getCtx().lineTo(x0 + fac * axis.getTickSize() * gridDelta.getX(),
				y0 + fac * axis.getTickSize() * gridDelta.getY());
		baseVisitor.getCtx().stroke();
	}

	/**
	 * The label origin is moved back against gridDelta by STD_MARGIN, plus order lines of 1.1
	 * times the font size. For example, a unit direction with font size 10 and order 1 moves it 5
	 * + 11 = 16 units, placing a second-row label below the first.
	 */
	private static void drawTickLabel(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final JsPoint gridDelta,
			final BoundingBox boundingBoxWithAxes, final double x0, final double y0, final double fac,
			final String txt, int order) {

		double dx = fac * STD_MARGIN * gridDelta.getX();
		double dy = fac * STD_MARGIN * gridDelta.getY();
		if (order > 0) {
			double dd = (order * axis.getScaleFontSize() * 1.1D) * fac;
			dx += dd * gridDelta.getX();
			dy += dd * gridDelta.getY();
		}

		// Restoring in finally keeps the translate and flip from leaking into later drawing, even
		// if text drawing throws.
		baseVisitor.getCtx().save();
		try {
			// move to the label position and flip the y axis so the text is upright
			baseVisitor.getCtx().translate(x0 - dx, y0 - dy);
			baseVisitor.getCtx().transform(1, 0, 0, -1, 0, 0);

			final TextDrawVisitorHelper vh = new TextDrawVisitorHelper();
			vh.setColor("black");
			vh.setPSFont(axis.getScaleFont());
			vh.setFontSize(axis.getScaleFontSize());
			// The anchor depends on the direction of gridDelta. A non-zero y component centres the
			// text horizontally and picks top or bottom by its sign. Otherwise the sign of x picks
			// right or left, and a zero gridDelta ends in the left branch.
			if (gridDelta.getY() > 0) {
				vh.setValign("top");
				vh.setAlign("center");
			} else if (gridDelta.getY() < 0) {
				vh.setValign("bottom");
				vh.setAlign("center");
			} else if (gridDelta.getX() > 0) {
				vh.setValign("center");
				vh.setAlign("right");
			} else {
				vh.setValign("center");
				vh.setAlign("left");
			}
			vh.setCtx(baseVisitor.getCtx());
			JsSimpleText.newInstance(txt).accept(vh);
			vh.drawMe();
			// The label's boxes are relative to the label origin, so they are offset by the same
			// translation before being merged. A null box skips this.
			if (boundingBoxWithAxes != null) {
				final TextMetric m = vh.getMetric();
				for (final BoundingBox b : m.getBoundingBoxes()) {
					boundingBoxWithAxes.expandWithOffset(b, x0 - dx, y0 - dy);
				}
			}
		} finally {
			baseVisitor.getCtx().restore();
		}
	}

	/**
	 * Only interior ticks from i = 1 to n - 1 are visited, and values on or beyond either original
	 * end are skipped too. Each v is an exponent, so the label reads "10^v". When getMax is not
	 * greater than getMin, the label gets a leading minus.
	 */
	private static void drawLogarithmicTicks(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final double fac,
			final JsPoint gridDelta, final BoundingBox boundingBoxWithAxes, final DisplayRange displayRange,
			final JsPoint p1, final JsPoint p2) {
		final int n = displayRange.getNticks();

		final double min = Math.min(displayRange.getOriginalMin(), displayRange.getOriginalMax());
		final double max = Math.max(displayRange.getOriginalMin(), displayRange.getOriginalMax());

		final NumberFormat numberFormat = getNumberFormat();

		for (int i = 1; i < n; ++i) {
			final double v = ((i * displayRange.getMax()) + ((n - i) * displayRange.getMin())) / n;

			if (v <= min || v >= max) {
				continue;
			}

			double f0 = (v - displayRange.getOriginalMin())
					/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
			double f1 = (displayRange.getOriginalMax() - v)
					/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
			double x0 = f0 * p2.getX() + f1 * p1.getX();
			double y0 = f0 * p2.getY() + f1 * p1.getY();
			String txt;
			if (displayRange.getMax() > displayRange.getMin()) {
				txt = "10^" + numberFormat.format(v);
			} else {
				txt = "-10^" + numberFormat.format(v);
			}
			drawMajorTick(baseVisitor, axis, gridDelta, x0, y0, fac);
			drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, txt, 0);

			if (displayRange.getPrecision() == 3) {
				// Ten minor ticks per tick give j = 1 to 9 in steps of 1. Any other count gives
				// only j = 2 and 5. For j = 1, log10(1) is 0, so that minor tick lands on the
				// major tick.
				final int j0 = (displayRange.getMinorTicksPerTick() == 10) ? 1 : 2;
				final int dj = (displayRange.getMinorTicksPerTick() == 10) ? 1 : 3;
				final int j1 = (displayRange.getMinorTicksPerTick() == 10) ? 10 : 8;
				for (int j = j0; j < j1; j += dj) {
					final double vv = v + displayRange.getTickDistance() * Math.log10(j);
					f0 = (vv - displayRange.getOriginalMin())
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					f1 = (displayRange.getOriginalMax() - vv)
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					x0 = f0 * p2.getX() + f1 * p1.getX();
					y0 = f0 * p2.getY() + f1 * p1.getY();
					// For j = 2 and 5, a major tick and a label such as "2·10^0" are added, and a
					// minor tick is still drawn on top of it afterwards.
					switch (j) {
					case 2:
					case 5:
						drawMajorTick(baseVisitor, axis, gridDelta, x0, y0, fac);
						if (displayRange.getMax() > displayRange.getMin()) {
							txt = j + "·10^" + numberFormat.format(v);
						} else {
							txt = "-" + j + "·10^" + numberFormat.format(v);
						}
						drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, txt, 0);
						break;
					default:
						break;
					}
					drawMinorTick(baseVisitor, axis, gridDelta, x0, y0, fac);
				}
			}
		}
	}

	/**
	 * Each major tick is followed by minorTicksPerTick - 1 minor ticks. For example, a major at 0
	 * with a minor distance of 0.5 and four minor ticks per tick gives minors at 0.5, 1.0 and 1.5.
	 */
	private static void drawLinearTicks(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final double fac,
			final JsPoint gridDelta, final BoundingBox boundingBoxWithAxes, final DisplayRange displayRange,
			final JsPoint p1, final JsPoint p2) {
		final int n = displayRange.getNticks();

		final NumberFormat numberFormat = getNumberFormat();

		for (int i = 0; i <= n; ++i) {
			double v = ((i * displayRange.getMax()) + ((n - i) * displayRange.getMin())) / n;

			if (v >= displayRange.getOriginalMin() && v <= displayRange.getOriginalMax()) {
				double f0 = (v - displayRange.getOriginalMin())
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double f1 = (displayRange.getOriginalMax() - v)
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double x0 = f0 * p2.getX() + f1 * p1.getX();
				double y0 = f0 * p2.getY() + f1 * p1.getY();
				drawMajorTick(baseVisitor, axis, gridDelta, x0, y0, fac);
				drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, numberFormat.format(v), 0);
			}

			// v grows from the major value even when that major was out of range, and each minor
			// tick gets its own range check. The last major also gets minors, and those past
			// originalMax are dropped here.
			for (int j = 1; j < displayRange.getMinorTicksPerTick(); ++j) {
				v += displayRange.getMinorTickDistance();
				if ((v < displayRange.getOriginalMin()) || (v > displayRange.getOriginalMax())) {
					continue;
				}

				double f0 = (v - displayRange.getOriginalMin())
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double f1 = (displayRange.getOriginalMax() - v)
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double x0 = f0 * p2.getX() + f1 * p1.getX();
				double y0 = f0 * p2.getY() + f1 * p1.getY();
				drawMinorTick(baseVisitor, axis, gridDelta, x0, y0, fac);
			}
		}
	}

	/**
	 * Major ticks advance with the same date stepping as drawDateGrid. Minor ticks fill each gap
	 * between two major ticks. Except for hours, the main label is centred in the gap rather than
	 * on the tick. subdf prints a wider date on a second row (order 1).
	 */
	private static void drawDateTicks(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final double fac,
			final JsPoint gridDelta, final BoundingBox boundingBoxWithAxes, final DisplayRange displayRange,
			final JsPoint p1, final JsPoint p2) {
		final int n = displayRange.getNticks();
		Date d = TimeZoneRegistry.INSTANCE.convertTimeStamp(displayRange.getMin(), displayRange.getTimeZoneId());
		final boolean isTenDays = (displayRange.getTickUnit() == 'd') && (displayRange.getTickDistance() > STD_MARGIN);

		final DateTimeFormat df;
		// Months use the short month name and hours use "H:00". Any other unit character becomes
		// the pattern itself; for example, 'd' prints the day of the month.
		if (displayRange.getTickUnit() == 'M') {
			df = DateTimeFormat.getFormat("MMM");
		} else if (displayRange.getTickUnit() == 'H') {
			df = DateTimeFormat.getFormat("H:00");
		} else {
			df = DateTimeFormat.getFormat(String.valueOf(displayRange.getTickUnit()));
		}
		DateTimeFormat subdf = null;
		switch (displayRange.getTickUnit()) {
		case 'H':
			// A "de" locale or a "de-" subtag gets the day-first date; anything else, including a
			// null locale, gets year-month-day.
			String loc = baseVisitor.getLocale();
			if ((loc != null) && (loc.equals("de") || loc.startsWith("de-"))) {
				subdf = DateTimeFormat.getFormat("dd.MM.yyyy");
			} else {
				subdf = DateTimeFormat.getFormat("yyyy-MM-dd");
			}
			break;
		case 'M':
			subdf = DateTimeFormat.getFormat("yyyy");
			break;
		case 'd':
			subdf = DateTimeFormat.getFormat("MMM yyyy");
			break;
		}

		// v always holds the numeric value of d. It is advanced from vnext at the end of each
		// pass, so each date is converted only once.
		double v = TimeZoneRegistry.INSTANCE.convertDate(d, displayRange.getTimeZoneId());
		for (int i = 0; i <= n; ++i) {

			if (v >= displayRange.getOriginalMin() && v <= displayRange.getOriginalMax()) {
				double f0 = (v - displayRange.getOriginalMin())
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double f1 = (displayRange.getOriginalMax() - v)
						/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
				double x0 = f0 * p2.getX() + f1 * p1.getX();
				double y0 = f0 * p2.getY() + f1 * p1.getY();
				drawMajorTick(baseVisitor, axis, gridDelta, x0, y0, fac);

				// Hour labels sit on their tick. The date under them is printed only at 12:00
				// ticks, so each day is labelled once.
				if (displayRange.getTickUnit() == 'H') {
					drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, df.format(d), 0);
					if ((subdf != null) && (d.getHours() == 12)) {
						drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, subdf.format(d),
								1);
					}
				}

				// getMonth is zero-based, so 6 is July. The year is written once under the July
				// tick.
				if ((subdf != null) && (displayRange.getTickUnit() == 'M') && (d.getMonth() == 6)) {
					drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, subdf.format(d), 1);
				}
			}

			final Date next;
			if ((isTenDays) && (d.getDate() >= 21)) {
				next = DateTimeHelper.addToPart(d, displayRange.getTickUnit(),
						1 + DateTimeHelper.getDaysPerMonth(d) - d.getDate());
			} else {
				next = DateTimeHelper.addToPart(d, displayRange.getTickUnit(), (int) displayRange.getTickDistance());
			}
			final double vnext = TimeZoneRegistry.INSTANCE.convertDate(next, displayRange.getTimeZoneId());

			// minor ticks between this major tick and the next one
			Date m = DateTimeHelper.addToPart(d, displayRange.getMinorTickUnit(),
					(int) displayRange.getMinorTickDistance());
			Date lastm = m;
			for (; m.before(next); m = DateTimeHelper.addToPart(m, displayRange.getMinorTickUnit(),
					(int) displayRange.getMinorTickDistance())) {

				final double vm = TimeZoneRegistry.INSTANCE.convertDate(m, displayRange.getTimeZoneId());
				if (vm >= displayRange.getOriginalMin() && vm <= displayRange.getOriginalMax()) {
					double f0 = (vm - displayRange.getOriginalMin())
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					double f1 = (displayRange.getOriginalMax() - vm)
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					double x0 = f0 * p2.getX() + f1 * p1.getX();
					double y0 = f0 * p2.getY() + f1 * p1.getY();
					drawMinorTick(baseVisitor, axis, gridDelta, x0, y0, fac);

					// A daily minor tick on the 16th gets the month and year beneath it, which
					// roughly centres that label in the month.
					if ((subdf != null) && (displayRange.getMinorTickUnit() == 'd') && (m.getDate() == 16)) {
						drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, subdf.format(m), 1);
					}
				}
				lastm = m;
			}

			if (displayRange.getTickUnit() != 'H') {
				// The midpoint of the gap between the two major ticks carries the label. It is
				// drawn only if the midpoint itself lies in range.
				double vmid = (v + vnext) * 0.5D;
				if ((vmid >= displayRange.getOriginalMin()) && (vmid <= displayRange.getOriginalMax())) {
					double f0 = (vmid - displayRange.getOriginalMin())
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					double f1 = (displayRange.getOriginalMax() - vmid)
							/ (displayRange.getOriginalMax() - displayRange.getOriginalMin());
					double x0 = f0 * p2.getX() + f1 * p1.getX();
					double y0 = f0 * p2.getY() + f1 * p1.getY();

					// A step above 1 prints the span. For example, ten-day steps with daily minor
					// ticks starting on the 1st read "1-10".
					if (displayRange.getTickDistance() > 1) {
						drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac,
								df.format(d) + "-" + df.format(lastm), 0);
					} else {
						drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, df.format(d), 0);
					}

					// With single-day steps, the month and year are written once, under the middle
					// gap. With n = 7, integer division picks i = 3.
					if ((subdf != null) && (displayRange.getTickUnit() == 'd') && (displayRange.getTickDistance() == 1)
							&& (i == n / 2)) {
						drawTickLabel(baseVisitor, axis, gridDelta, boundingBoxWithAxes, x0, y0, fac, subdf.format(d),
								1);
					}

				}
			}

			// next was computed before the minor ticks, so the following pass starts exactly where
			// this gap ended.
			d = next;
			v = vnext;
		}
	}

	/**
	 * The axis line is drawn first so its stroke settings carry over to the ticks. Then the caps
	 * switch to butt so the tick ends sit flush.
	 */
	public static void drawAxis(final EntitiesDrawVisitor baseVisitor, final JsAxis axis, final JsPoint gridDelta,
			final BoundingBox boundingBoxWithAxes, final DisplayRange displayRange, final String otherAxisVisibility,
			final JsPoint p1, final JsPoint p2) {

		drawAxisLine(baseVisitor, axis, p1, p2);

		// fac makes gridDelta unit length for tick and label offsets. A zero-length gridDelta
		// makes fac infinite.
		final double fac = 1.0D / Math.hypot(gridDelta.getX(), gridDelta.getY());

		baseVisitor.getCtx().setLineCap("butt");
		if (displayRange.isLogarithmic()) {
			drawLogarithmicTicks(baseVisitor, axis, fac, gridDelta, boundingBoxWithAxes, displayRange, p1, p2);
		} else {
			if (displayRange.getTimeZoneId() == null) {
				drawLinearTicks(baseVisitor, axis, fac, gridDelta, boundingBoxWithAxes, displayRange, p1, p2);
			} else {
				drawDateTicks(baseVisitor, axis, fac, gridDelta, boundingBoxWithAxes, displayRange, p1, p2);
			}
		}
	}

}
