package org.evdevia.sketch.entities.helpers;

import java.time.Duration;
import java.time.Instant;
import java.time.Period;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * A calendar-aware time span: a date part (years, months, days) applied in local time, then an
 * exact time part. So a span taken between two calendars lands on the same wall-clock time when
 * added across a daylight-saving change.
 */
public interface TimeDelta {

	TimeDelta EMPTY_DELTA = new DeltaImpl(Period.ZERO, Duration.ZERO);

	void addDeltaTo(Calendar calendar);

	Instant addDeltaTo(Instant instant);

	ZonedDateTime addDeltaTo(ZonedDateTime zonedDateTime);

	double getOldOffset();

	long get(ChronoUnit unit);

	TimeDelta inverse();

	/**
	 * The calendar's instant in the calendar's time zone.
	 */
	static ZonedDateTime getZonedDateTime(final Calendar calendar) {
		return ZonedDateTime.ofInstant(Instant.ofEpochMilli(calendar.getTimeInMillis()), calendar.getTimeZone().toZoneId());
	}

	/**
	 * The span from a to b: the period between their local dates plus the exact time that remains,
	 * so that of(a, b).addDeltaTo(a) gives b.
	 */
	static TimeDelta of(final Calendar a, final Calendar b) {
		final ZonedDateTime za = getZonedDateTime(a);
		final ZonedDateTime zb = getZonedDateTime(b).withZoneSameInstant(za.getZone());
		final Period period = Period.between(za.toLocalDate(), zb.toLocalDate());
		final TimeDelta datePart = new DeltaImpl(period, Duration.ZERO);
		final Calendar c = (Calendar) a.clone();
		datePart.addDeltaTo(c);
		return new DeltaImpl(period, Duration.ofMillis(b.getTimeInMillis() - c.getTimeInMillis()));
	}

	/**
	 * A legacy offset in seconds, split as CalendarRangeHelper.addDelta(Calendar, double) does:
	 * whole 31-day months, whole days (more than 25 become one more month less the rest), then the
	 * remaining seconds.
	 */
	static TimeDelta fromOldOffset(final double seconds) {
		final int sgn = seconds < 0 ? -1 : 1;
		double delta = Math.abs(seconds);
		long months = (long) Math.floor(delta / (31 * 24L * 3600L));
		delta -= months * 31 * 24L * 3600L;
		long days = (long) Math.floor(delta / (24L * 3600L));
		delta -= days * 24L * 3600L;
		if (days > 25) {
			days -= 31;
			months += 1;
		}
		return new DeltaImpl(Period.of(0, (int) (sgn * months), (int) (sgn * days)), Duration.ofMillis(Math.round(sgn * delta * 1000.)));
	}
}
