/*
 * Converts between two Calendar values and a signed offset in seconds, and applies such an offset,
 * or a TimeDelta, onto a Calendar in place; months count as 31 days and days as 24 hours.
 */
package org.evdevia.sketch.entities.helpers;

import java.util.Calendar;

public abstract class CalendarRangeHelper {
	public static int getMillisOfDay(final Calendar c) {
		// Milliseconds since midnight from the calendar's fields, e.g. 01:02:03.004 gives 3600000
		// + 120000 + 3000 + 4 = 3723004.
		return c.get(Calendar.HOUR_OF_DAY) * 3600000 + c.get(Calendar.MINUTE) * 60000 + c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND);
	}

	@Deprecated
	public static double calcDelta(final Calendar c1, final Calendar c2) {
		double sec = 3600.0 * (c2.get(Calendar.HOUR_OF_DAY) - c1.get(Calendar.HOUR_OF_DAY)) + 60.0 * (c2.get(Calendar.MINUTE) - c1.get(Calendar.MINUTE)) + 1.0 * (c2.get(Calendar.SECOND) - c1.get(Calendar.SECOND)) + 0.001 * (c2.get(Calendar.MILLISECOND) - c1.get(Calendar.MILLISECOND));

		int d = c2.get(Calendar.DAY_OF_MONTH) - c1.get(Calendar.DAY_OF_MONTH);
		// A negative time-of-day difference borrows one day, e.g. 23:00 to 01:00 the next day
		// gives -79200 + 86400 = 7200 s with d reduced from 1 to 0.
		if (sec < 0) {
			sec += 24L * 3600L;
			d -= 1;
		}

		int m = 12 * (c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR)) + c2.get(Calendar.MONTH) - c1.get(Calendar.MONTH);
		// Borrowing a month adds back 31 days.
		if (d < 0) {
			d += 31;
			m -= 1;
		} else if (d > 25) {
			d += 31 - c2.getActualMaximum(Calendar.DAY_OF_MONTH);
		}

		sec += d * 24L * 3600L;

		if (m < 0.0) {
			return m * 31.0 * 24.0 * 3600.0 + sec;
		} else {
			return m * 31.0 * 24.0 * 3600.0 + sec;
		}
	}

	public static void addDelta(final Calendar c, double delta) {
		final int sgn;
		if (delta < 0) {
			delta = -delta;
			sgn = -1;
		} else {
			sgn = 1;
		}

		double months = Math.floor(delta / (31 * 24L * 3600L));
		delta -= months * 24L * 3600L * 31;
		double days = Math.floor(delta / (24L * 3600L));
		delta -= days * 24L * 3600L;
		if (days > 25) {
			days -= 31;
			months += 1;
		}
		
		// Checked before the month shift so that a last-of-month date stays on the last day, e.g.
		// 30 April plus one month gives 30 May, then 31 May.
		boolean atEnd = c.get(Calendar.DAY_OF_MONTH) == c.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		c.add(Calendar.MONTH, sgn * (int) months);
		if (atEnd) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		}
		c.add(Calendar.DATE, sgn * (int) days);
		c.add(Calendar.MILLISECOND, (int) (sgn * delta * 1000.0));
	}

	public static void addDelta(final Calendar c, final TimeDelta timeDelta) {
		// A null delta leaves the calendar unchanged.
		if (timeDelta == null) {
			return;
		}
		timeDelta.addDeltaTo(c);
	}
}
