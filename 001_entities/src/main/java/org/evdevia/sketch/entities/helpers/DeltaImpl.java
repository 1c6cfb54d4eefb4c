package org.evdevia.sketch.entities.helpers;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.chrono.ChronoPeriod;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

public class DeltaImpl implements TimeDelta {
	/**
	 * 86400000 fits in an int, so the int product does not overflow.
	 */
	private static final long MILLIS_PER_DAY = 24 * 3600 * 1000;

	/**
	 * The date part (years, months, days) and the time part are kept apart and applied in that
	 * order.
	 */
	private final ChronoPeriod datePeriod;
	private final Duration timeDuration;

	public DeltaImpl(final ChronoPeriod datePeriod, final Duration timeDuration) {
		this.datePeriod = datePeriod;
		this.timeDuration = timeDuration;
	}

	@Override
	public void addDeltaTo(final Calendar calendar) {
		ZonedDateTime zonedC = TimeDelta.getZonedDateTime(calendar);
		// The date period and then the duration are applied, as in the
		// other overloads.
	
		ZonedDateTime targetDt = zonedC.plus(datePeriod).plus(timeDuration);
		calendar.setTimeInMillis(targetDt.toInstant().toEpochMilli());
	}
	
	/**
	 * An Instant takes no months or years, so the date part is applied in UTC.
	 */
	@Override
	public Instant addDeltaTo(final Instant instant) {
		return addDeltaTo(instant.atZone(ZoneOffset.UTC)).toInstant();
	}

	@Override
	public ZonedDateTime addDeltaTo(final ZonedDateTime zonedDateTime) {
		return zonedDateTime.plus(datePeriod).plus(timeDuration);
	}

	@Override
	public double getOldOffset() {
		// Approximates years as 365 days and months as 31 days.
		final long days = 365L * datePeriod.get(ChronoUnit.YEARS) + 31L * datePeriod.get(ChronoUnit.MONTHS) + datePeriod.get(ChronoUnit.DAYS);
		final double millis = timeDuration.toMillis();
		return days * 1.0 * MILLIS_PER_DAY + millis;
	}

	@Override
	public long get(ChronoUnit unit) {
		// Clock units are read from the duration and all other units from the date period. The
		// duration gives its seconds and nanos itself; the other clock units are its whole count.
		switch (unit) {
		case HOURS:
		case HALF_DAYS:
		case MINUTES:
		case MILLIS:
		case MICROS:
			return timeDuration.dividedBy(unit.getDuration());
		case SECONDS:
		case NANOS:
			return timeDuration.get(unit);
		default: 
			return datePeriod.get(unit);
		}
	}

	@Override
	public TimeDelta inverse() {
		// Negates both parts, so applying a delta and then its inverse undoes the arithmetic
		// except where month lengths clip the day.
		return new DeltaImpl(datePeriod.negated(), timeDuration.negated());
	}
	
	@Override
	public String toString() {
		// Drops the leading "P" of the period and "PT" of the duration. For example, P1D with PT2H
		// gives "TimeDelta(1D2H)".
		return "TimeDelta(" + datePeriod.toString().substring(1) + timeDuration.toString().substring(2) + ')';
	}
}
