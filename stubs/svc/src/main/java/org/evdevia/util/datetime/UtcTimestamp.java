/*
 * Stand-in for the maker's utility library (org.evdevia.util.datetime): an instant seen in a time
 * zone, with calendar fields (month 1 to 12).
 */
package org.evdevia.util.datetime;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.TimeZone;

public class UtcTimestamp {
	private final ZonedDateTime dateTime;

	public UtcTimestamp(TimeZone timeZone, long millis) {
		dateTime = Instant.ofEpochMilli(millis).atZone(timeZone.toZoneId());
	}

	public int getYear() {
		return dateTime.getYear();
	}

	public int getMonth() {
		return dateTime.getMonthValue();
	}

	public int getDay() {
		return dateTime.getDayOfMonth();
	}
}
