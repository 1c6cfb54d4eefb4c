/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.date): converts between
 * timestamps (seconds since the epoch) and dates whose local fields show the wall-clock time in
 * a named time zone (IANA id; null or "" is the browser's zone), with the browser's Intl time
 * zone data.
 */
package org.evdevia.gwt.extras.date;

import java.util.Date;

import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.i18n.client.DateTimeFormat;

public class TimeZoneRegistry {
	public static final TimeZoneRegistry INSTANCE = new TimeZoneRegistry();

	protected TimeZoneRegistry() {
	}

	/**
	 * The wall-clock fields of the instant in the zone: year, month (1-12), day, hour, minute,
	 * second, millisecond.
	 */
	private static native JsArrayNumber wallClock(double millis, String tzId) /*-{
		var parts = new Intl.DateTimeFormat("en-US", {
			timeZone : tzId, hourCycle : "h23", year : "numeric", month : "numeric", day : "numeric",
			hour : "numeric", minute : "numeric", second : "numeric"
		}).formatToParts(new Date(millis));
		var f = {};
		for (var i = 0; i < parts.length; i++)
			f[parts[i].type] = parseInt(parts[i].value, 10);
		var ms = ((millis % 1000) + 1000) % 1000;
		return [ f.year, f.month, f.day, f.hour, f.minute, f.second, ms ];
	}-*/;

	private static boolean isLocal(String tzId) {
		return tzId == null || tzId.isEmpty();
	}

	@SuppressWarnings("deprecation")
	public Date convertTimeStamp(double ts, String tzId) {
		final double millis = Math.round(ts * 1000.0);
		if (isLocal(tzId))
			return new Date((long) millis);
		final JsArrayNumber f = wallClock(millis, tzId);
		final Date d = new Date((int) f.get(0) - 1900, (int) f.get(1) - 1, (int) f.get(2), (int) f.get(3), (int) f.get(4),
				(int) f.get(5));
		d.setTime(d.getTime() + (long) f.get(6));
		return d;
	}

	@SuppressWarnings("deprecation")
	public double convertDate(Date d, String tzId) {
		if (isLocal(tzId))
			return d.getTime() / 1000.0;
		final double wall = utc(d.getYear() + 1900, d.getMonth() + 1, d.getDate(), d.getHours(), d.getMinutes(), d.getSeconds(),
				d.getTime() % 1000);
		// The zone's offset at the guessed instant, once more at the corrected one (for DST).
		double millis = wall - offset(wall, tzId);
		millis = wall - offset(millis, tzId);
		return millis / 1000.0;
	}

	private static double offset(double millis, String tzId) {
		final JsArrayNumber f = wallClock(millis, tzId);
		return utc(f.get(0), f.get(1), f.get(2), f.get(3), f.get(4), f.get(5), f.get(6)) - millis;
	}

	private static native double utc(double year, double month, double day, double hour, double minute, double second,
			double ms) /*-{
		return Date.UTC(year, month - 1, day, hour, minute, second, ms);
	}-*/;

	public String formatDateTime(DateTimeFormat df, double ts, String tzId) {
		return df.format(convertTimeStamp(ts, tzId));
	}
}
