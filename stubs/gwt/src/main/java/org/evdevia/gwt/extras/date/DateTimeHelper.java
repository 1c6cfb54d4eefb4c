/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.date): calendar arithmetic
 * on the local fields of dates, as java.util.Calendar does it (a month step keeps the day, or the
 * month's last day if it is shorter).
 */
package org.evdevia.gwt.extras.date;

import java.util.Date;

@SuppressWarnings("deprecation")
public final class DateTimeHelper {
	private DateTimeHelper() {
	}

	public static int getDaysPerMonth(Date d) {
		return new Date(d.getYear(), d.getMonth() + 1, 0).getDate();
	}

	/**
	 * Adds amount units: 'y' years, 'M' months, 'd' days, 'H' hours, 'm' minutes, 's' seconds.
	 */
	public static Date addToPart(Date d, char unit, int amount) {
		final Date r = new Date(d.getTime());
		switch (unit) {
		case 'y':
			addMonths(r, 12 * amount);
			break;
		case 'M':
			addMonths(r, amount);
			break;
		case 'd':
			r.setDate(r.getDate() + amount);
			break;
		case 'H':
			r.setHours(r.getHours() + amount);
			break;
		case 'm':
			r.setMinutes(r.getMinutes() + amount);
			break;
		case 's':
			r.setSeconds(r.getSeconds() + amount);
			break;
		default:
			throw new IllegalArgumentException("Unknown date unit [" + unit + "]");
		}
		return r;
	}

	private static void addMonths(Date d, int months) {
		final int day = d.getDate();
		d.setDate(1);
		d.setMonth(d.getMonth() + months);
		d.setDate(Math.min(day, getDaysPerMonth(d)));
	}

	/**
	 * Adds a range offset in seconds, encoded as whole 31-day months, then days, then the rest
	 * below one day; more than 25 days count as one more month less the rest. A date on the last
	 * day of its month stays on the last day.
	 */
	public static Date addDelta(Date d, double delta) {
		final int sgn = delta < 0 ? -1 : 1;
		delta = Math.abs(delta);
		double months = Math.floor(delta / (31 * 24 * 3600));
		delta -= months * 31 * 24 * 3600;
		double days = Math.floor(delta / (24 * 3600));
		delta -= days * 24 * 3600;
		if (days > 25) {
			days -= 31;
			months += 1;
		}
		final Date r = new Date(d.getTime());
		final boolean atEnd = r.getDate() == getDaysPerMonth(r);
		addMonths(r, sgn * (int) months);
		if (atEnd)
			r.setDate(getDaysPerMonth(r));
		r.setDate(r.getDate() + sgn * (int) days);
		r.setTime(r.getTime() + (long) (sgn * delta * 1000.0));
		return r;
	}
}
