package org.evdevia.sketch.scientific.transform;

import java.util.Calendar;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.CalendarRangeHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RangeHelper {
	private final static Logger log = LoggerFactory.getLogger(RangeHelper.class);

	/**
	 * Thresholds for choosing between 1, 2 and 5 times a power of ten.
	 */
	public static final double LOG10_2 = Math.log10(2);
	public static final double LOG10_5 = Math.log10(5);

	/**
	 * Create a linear axis to display the given value range.
	 * 
	 * @param minval
	 *            The minimum value to be displayed.
	 * @param maxval
	 *            The maximum value to be displayed.
	 * @param nstep
	 *            The number of desired desired intervals of the axis.
	 * @return The range information and tick and tick label distances.
	 */
	public static DisplayRange buildLinearRange(double minval, double maxval, int nstep) {
		return buildLinearRange(minval, maxval, nstep, null, true, null);
	}

	/**
	 * Create a linear axis to display the given value range.
	 * 
	 * @param minval
	 *            The minimum value to be displayed.
	 * @param maxval
	 *            The maximum value to be displayed.
	 * @param nstep
	 *            The number of desired desired intervals of the axis.
	 * @return The range information and tick and tick label distances.
	 */
	public static DisplayRange buildLinearRange(double minval, double maxval, Integer nstep, Double tickDistance, boolean aligned, Boolean inverse) {
		// The default is taken before the swap below, which guarantees min <= max afterwards.
		if (inverse == null) {
			inverse = minval > maxval;
		}
		if (minval > maxval) {
			double tmp = minval;
			minval = maxval;
			maxval = tmp;
		}
		DisplayRange ret = new DisplayRange();
		ret.setInverse(inverse);
		ret.setOriginalMin(minval);
		ret.setOriginalMax(maxval);

		double dist = Math.abs(maxval - minval);
		// Avoids log10(0) when min equals max; with a distance of 1 the step comes out near
		// 1/nstep.
		if (dist < 1e-16) {
			// max == min
			dist = 1;
		}

		double log_of_dist;
		if (tickDistance != null) {
			log_of_dist = Math.log10(tickDistance.doubleValue());
		} else {
			// nstep is only read when tickDistance is null, and then it must be non-null to unbox.
			log_of_dist = Math.log10(dist / nstep.intValue());
		}
		double floor_of_log = Math.floor(log_of_dist);
		// The fractional part of the log of the raw step, in [0, 1), picks a 1-2-5 step by
		// comparing against log10(5) and log10(2). Example: range 0..37 with nstep 5 gives a raw
		// step of 7.4 and a fraction of 0.869. That exceeds 0.699, so the tick distance is 5, the
		// minor distance is 1 and there are 5 minors per tick.
		double five_two_decider = log_of_dist - floor_of_log;
		double t_dist;
		double m_t_dist;
		int m_per_t;
		if (five_two_decider > LOG10_5) {
			t_dist = 5 * Math.pow(10, floor_of_log);
			m_t_dist = Math.pow(10, floor_of_log);
			m_per_t = 5;
		} else if (five_two_decider > LOG10_2) {
			t_dist = 2 * Math.pow(10, floor_of_log);
			m_t_dist = Math.pow(10, floor_of_log);
			m_per_t = 2;
		} else {
			t_dist = Math.pow(10, floor_of_log);
			m_t_dist = 5 * Math.pow(10, floor_of_log - 1.0);
			m_per_t = 2;
		}

		if (aligned) {
			// Snaps outward to multiples of t_dist. The 0.001 tolerance stops a bound that is a
			// multiple up to rounding from gaining an extra tick. nstep is overwritten with the
			// actual count. Example: 0..37 with t_dist 5 gives 8 ticks over 0..40.
			nstep = (int) Math.ceil(maxval / t_dist - 0.001) - (int) Math.floor(minval / t_dist + 0.001);
			minval = Math.floor(minval / t_dist + 0.001) * t_dist;
			maxval = Math.ceil(maxval / t_dist - 0.001) * t_dist;
		} else {
			// The bounds stay untouched, and only whole tick distances within the range are
			// counted.
			nstep = (int) Math.floor(maxval / t_dist - minval / t_dist);
		}

		ret.setTickDistance(t_dist);
		ret.setNticks(nstep);
		ret.setMinorTickDistance(m_t_dist);
		ret.setMinorTicksPerTick(m_per_t);
		ret.setMin(minval);
		ret.setMax(maxval);

		// The decimal digits for labels. Example: t_dist 0.2 gives 1 digit, and t_dist 50 gives
		// -1.
		ret.setPrecision((int) -floor_of_log);
		return ret;
	}

	/**
	 * Create a logarithmic axis to display the given value range
	 * 
	 * @param min
	 *            The minimum value to be displayed.
	 * @param max
	 *            The maximum value to be displayed.
	 * @param nTicks
	 *            The number of desired tick marks.
	 * @return The range information and tick and tick label distances.
	 */
	public static DisplayRange buildLogarithmicRange(double min, double max, int nTicks) {
		return buildLogarithmicRange(min, max, nTicks, null);
	}

	/**
	 * Create a logarithmic axis to display the given value range
	 * 
	 * @param min
	 *            The minimum value to be displayed.
	 * @param max
	 *            The maximum value to be displayed.
	 * @param nTicks
	 *            The number of desired tick marks.
	 * @param inverse
	 *            If this output is into an image pixel coordinate x arriving at
	 *            the x-Axis
	 * @return The range information and tick and tick label distances.
	 */
	public static DisplayRange buildLogarithmicRange(double min, double max, int nTicks, Boolean inverse) {
		if (inverse == null) {
			inverse = min > max;
		}
		if (min > max) {
			double tmp = min;
			min = max;
			max = tmp;
		}
		double min_log;
		double max_log;
		int sign;
		// Positive ranges and negative ranges are handled on magnitudes. A range that crosses
		// zero, or is exactly 0..0, is rejected.
		if (min >= 0 && max > 0) {
			max_log = Math.log10(max);
			// log10(0) is negative infinity, so the range is extended 9 decades below max's
			// decade. Example: max 500 gives a max_log of 2.699 and a min_log of 2-9 = -7.
			if (min == 0D) {
				// fake min by going 9 orders of magnitude down.
				min_log = Math.floor(max_log) - 9;
			} else {
				min_log = Math.log10(min);
			}
			sign = 1;
		} else if (min < 0 && max <= 0) {
			max_log = Math.log10(-min);
			if (max == 0D) {
				// fake min by going back 9 orders of magnitude.
				min_log = Math.floor(max_log) - 9;
			} else {
				min_log = Math.log10(-max);
			}
			sign = -1;
		} else {
			throw new IllegalArgumentException("Mixed signs or zero values in logarithmic range: min = [" + min + "], max = [" + max + "]");

		}
		// Widens outward to whole decades, and nstep counts them. Example: 3..500 spans decades
		// 0..3, so nstep is 3.
		double min_log_i = Math.floor(min_log);
		double max_log_i = Math.ceil(max_log);
		int nstep = (int) (max_log_i - min_log_i);
		DisplayRange ret = new DisplayRange();
		ret.setInverse(inverse);
		if (sign > 0) {
			ret.setMin(min_log_i);
			ret.setMax(max_log_i);
			ret.setOriginalMin(min_log);
			ret.setOriginalMax(max_log);
		} else {
			// For negative values the larger magnitude is the smaller value, so the decade bounds
			// swap. The tick distance of -1 carries the direction.
			ret.setMin(max_log_i);
			ret.setMax(min_log_i);
			ret.setOriginalMin(min_log);
			ret.setOriginalMax(max_log);
		}
		ret.setTickDistance(sign);
		ret.setNticks(nstep);
		if (2 * nstep > nTicks) {
			// Show all decades
			ret.setPrecision(1);
		} else {
			ret.setPrecision(3);
		}
		// With more than nTicks/3 decades, only one minor tick per decade is drawn. Otherwise
		// there are 10 at 0.1-decade spacing.
		if (3 * nstep > nTicks) {
			// Show all decades
			ret.setMinorTickDistance(sign);
			ret.setMinorTicksPerTick(1);
		} else {
			ret.setMinorTickDistance(0.1 * sign);
			ret.setMinorTicksPerTick(10);
		}
		ret.setLogarithmic(true);
		return ret;
	}

	/**
	 * Create a Calendar instance from an UTC timestamp
	 * 
	 * @param tz
	 *            The time zone which shall be used for the calendar
	 * @param ts
	 *            The UTC timestamp.
	 * @return The calendar set to the given timestamp.
	 */
	public static Calendar calendarFromTs(TimeZone tz, double ts) {
		Calendar c = Calendar.getInstance(tz);
		// ts is in seconds and is rounded to the nearest millisecond.
		c.setTimeInMillis(Math.round(ts * 1000.0));
		return c;
	}

	/**
	 * Clone an instance of a Calendar add a value to one coponent
	 * 
	 * @param c
	 *            The calendar instance to be cloned.
	 * @param field
	 *            The component to which to add.
	 * @param amount
	 *            The amount to add.
	 * @return The cloned and modified instance. The original remains
	 *         unchanged.
	 */
	public static Calendar cloneAdd(Calendar c, int field, int amount) {
		Calendar ret = (Calendar) c.clone();
		ret.add(field, amount);
		return ret;
	}

	/**
	 * Create an _empty_ Calendar with day month and year set.
	 * 
	 * @param tz
	 *            The timezone to be used for the calendar.
	 * @param yyyy
	 *            The year.
	 * @param mm
	 *            The month.
	 * @param dd
	 *            The day.
	 * @return An <em>empty</em> calendar instance 
	 */
	public static Calendar ymdInstance(TimeZone tz, int yyyy, int mm, int dd) {
		Calendar c = Calendar.getInstance(tz);
		// clear() drops the time of day, so the result is local midnight. Months are zero-based,
		// so 0 means January.
		c.clear();
		c.set(yyyy, mm, dd);
		return c;
	}

	/**
	 * Determine the (integer) number of days between to calendar instances.
	 * 
	 * @param a
	 *            One calendar
	 * @param b
	 *            The other calendar
	 * @return The integer number of days, where partial days are <em>cut
	 *         off</em>, i.e. these are full 24h periods.
	 */
	public static int daysBetween(Calendar a, Calendar b) {
		// Truncating integer division drops partial days. The result is negative when b is before
		// a. The zone offsets cancel when both calendars share a zone.
		return (int) ((b.getTimeInMillis() + b.get(Calendar.ZONE_OFFSET) + b.get(Calendar.DST_OFFSET) - (a.getTimeInMillis() + a.get(Calendar.ZONE_OFFSET) + a.get(Calendar.DST_OFFSET))) / (24 * 60 * 60 * 1000));
	}
	/**
	 * A calendar-field difference whose direction is held in sign.
	 */
	private static class TimeDifference {
		int sign;

		int years;
		int months;
		int days;
		int hours;
		int minutes;
		int seconds;
		int milliSeconds;
	}
	/**
	 * Compares calendar fields lexicographically, not instants. Equal fields yield false.
	 */
	private static boolean isComponentWiseBefore(Calendar dateOne, Calendar dateTwo) {
		return dateOne.get(Calendar.YEAR) < dateTwo.get(Calendar.YEAR) ||
				(dateOne.get(Calendar.YEAR) == dateTwo.get(Calendar.YEAR) && 
				(dateOne.get(Calendar.MONTH) < dateTwo.get(Calendar.MONTH) ||
				(dateOne.get(Calendar.MONTH) == dateTwo.get(Calendar.MONTH) &&
				(dateOne.get(Calendar.DAY_OF_MONTH) < dateTwo.get(Calendar.DAY_OF_MONTH) ||
				(dateOne.get(Calendar.DAY_OF_MONTH) == dateTwo.get(Calendar.DAY_OF_MONTH) &&
				(dateOne.get(Calendar.HOUR_OF_DAY) < dateTwo.get(Calendar.HOUR_OF_DAY) ||
				(dateOne.get(Calendar.HOUR_OF_DAY) == dateTwo.get(Calendar.HOUR_OF_DAY) &&
				(dateOne.get(Calendar.MINUTE) < dateTwo.get(Calendar.MINUTE) ||
				(dateOne.get(Calendar.MINUTE) == dateTwo.get(Calendar.MINUTE) &&
				(dateOne.get(Calendar.SECOND) < dateTwo.get(Calendar.SECOND) ||
				(dateOne.get(Calendar.SECOND) == dateTwo.get(Calendar.SECOND) &&  
				(dateOne.get(Calendar.MILLISECOND) < dateTwo.get(Calendar.MILLISECOND)))))))))))));
	}
	/**
	 * Subtracts field by field with borrowing, as by hand, after ordering the two calendars. The
	 * direction is kept in sign rather than in the fields.
	 */
	private static TimeDifference getDifference(Calendar dateOne, Calendar dateTwo) {
		TimeDifference difference = new TimeDifference();

		if (isComponentWiseBefore(dateTwo, dateOne)) {
			Calendar tmp = dateTwo;
			dateTwo = dateOne;
			dateOne = tmp;
			difference.sign = -1;
		} else {
			difference.sign = 1;
		}

		difference.years = dateTwo.get(Calendar.YEAR) - dateOne.get(Calendar.YEAR);

		if (dateTwo.get(Calendar.MONTH) < dateOne.get(Calendar.MONTH)) {
			difference.years--;
			difference.months = dateTwo.get(Calendar.MONTH) + 12 - dateOne.get(Calendar.MONTH);
		} else {
			difference.months = dateTwo.get(Calendar.MONTH) - dateOne.get(Calendar.MONTH);
		}

		if (dateTwo.get(Calendar.DAY_OF_MONTH) < dateOne.get(Calendar.DAY_OF_MONTH)) {
			difference.months--;
			// The borrow uses the length of dateOne's month. Example: Jan 30 to Mar 2 gives 2
			// months, then the borrow yields 1 month and 2+31-30 = 3 days.
			difference.days = dateTwo.get(Calendar.DAY_OF_MONTH) + dateOne.getActualMaximum(Calendar.DAY_OF_MONTH) - dateOne.get(Calendar.DAY_OF_MONTH);
		} else {
			difference.days = dateTwo.get(Calendar.DAY_OF_MONTH) - dateOne.get(Calendar.DAY_OF_MONTH);
		}

		if (dateTwo.get(Calendar.HOUR_OF_DAY) < dateOne.get(Calendar.HOUR_OF_DAY)) {
			difference.days--;
			difference.hours = dateTwo.get(Calendar.HOUR_OF_DAY) +24 - dateOne.get(Calendar.HOUR_OF_DAY);
		} else {
			difference.hours = dateTwo.get(Calendar.HOUR_OF_DAY) - dateOne.get(Calendar.HOUR_OF_DAY);
		}

		if (dateTwo.get(Calendar.MINUTE) < dateOne.get(Calendar.MINUTE)) {
			difference.hours--;
			difference.minutes = dateTwo.get(Calendar.MINUTE) +60 - dateOne.get(Calendar.MINUTE);
		} else {
			difference.minutes = dateTwo.get(Calendar.MINUTE) - dateOne.get(Calendar.MINUTE);
		}

		if (dateTwo.get(Calendar.SECOND) < dateOne.get(Calendar.SECOND)) {
			difference.minutes--;
			difference.seconds = dateTwo.get(Calendar.SECOND) +60 - dateOne.get(Calendar.SECOND);
		} else {
			difference.seconds = dateTwo.get(Calendar.SECOND) - dateOne.get(Calendar.SECOND);
		}

		if (dateTwo.get(Calendar.MILLISECOND) < dateOne.get(Calendar.MILLISECOND)) {
			difference.seconds--;
			difference.milliSeconds = dateTwo.get(Calendar.MILLISECOND) +1000 - dateOne.get(Calendar.MILLISECOND);
		} else {
			difference.milliSeconds = dateTwo.get(Calendar.MILLISECOND) - dateOne.get(Calendar.MILLISECOND);
		}

		return difference;
	}
	/**
	 * Uses the same 31-day month and 12-month year as getSecondsFromdifference. Java's % keeps the
	 * dividend's sign, so a negative total gives negative fields alongside sign -1.
	 */
	private static TimeDifference getDifferenceFromSeconds(long totalSeconds) {
		TimeDifference ret = new TimeDifference();
		ret.sign = (totalSeconds >= 0) ? 1 : -1;
		ret.seconds = (int)(totalSeconds%60);
		long totalMinutes     = totalSeconds/60;
		ret.minutes = (int)(totalMinutes%60);
		long totalHours       = (int)(totalMinutes/60);
		ret.hours = (int)(totalHours%24);
		long totalDays        = totalHours/24;
		ret.days = (int)(totalDays%31);
		long totalMonths      = totalDays/31; //this is not totally correct, since a month is never exactly 31 days
		ret.months = (int)(totalMonths%12);
		long totalYears       = totalMonths/12; //this is not totally correct, since a year is never exactly 12 * 31 days
		ret.years = (int)totalYears;
		return ret;
	}
	/**
	 * Milliseconds and sign are ignored, so this returns the magnitude in whole seconds.
	 */
	private static long getSecondsFromdifference(TimeDifference difference) {
		long totalMonths = difference.years * 12 + difference.months;
		long totalDays = totalMonths * 31 + difference.days;
		long totalHours = totalDays * 24 + difference.hours;
		long totalMinutes = totalHours * 60 + difference.minutes;
		long totalSeconds = totalMinutes * 60 + difference.seconds;
		return totalSeconds;
	}

	/**
	 * Create an date axis to display the given value range.
	 * 
	 * @param min
	 *            The minimum value to be displayed.
	 * @param max
	 *            The maximum value to be displayed.
	 * @param nstep
	 *            The number of desired desired intervals of the axis.
	 * @return The range information and tick and tick label distances.
	 */
	public static DisplayRange buildDateRange(double min, double max, int nstep, TimeZone timeZone) {
		return buildDateRange(min, max, nstep, null, true, timeZone, null);
	}

	/**
	 * Create a date axis to display the given value range.
	 * 
	 * @param nstep
	 *            The desired number of intervals desired to have on the axis.
	 * @param timeZone
	 *            The timezone to be used for the date axis.
	 * @return The range information and tick and tick label distances.
	 */
	public static DisplayRange buildDateRange(double min, double max, Integer nstep, Long tickDistanceSeconds, boolean aligned, TimeZone timeZone, Boolean inverse) {
		if (inverse == null) {
			inverse = min > max;
		}
		if (min > max) {
			double tmp = min;
			min = max;
			max = tmp;
		}
		Calendar min_date = calendarFromTs(timeZone, min);
		Calendar max_date = calendarFromTs(timeZone, max);

		TimeDifference timeDifference = getDifference(min_date, max_date);
		long totalSeconds = getSecondsFromdifference(timeDifference);
		if (nstep == null) {
			// When nstep is null, tickDistanceSeconds must be non-null. The step count is how many
			// whole steps fit into the 31-day-month span.
			nstep = (int)(totalSeconds / tickDistanceSeconds);
		}

		// Uses 30-day months, while totalSeconds uses 31-day ones. The sign is applied here, so
		// the day thresholds below compare a signed count.
		int numberOfDays = timeDifference.sign * ((timeDifference.years * 12 + timeDifference.months) * 30 + timeDifference.days);
		DisplayRange ret = new DisplayRange();
		ret.setInverse(inverse);
		
		
		// The scales are tried coarsest first, and the first match wins. A branch applies when the
		// range exceeds nstep intervals of its threshold: 25 months, 6 months, 30 days, 10 days, 2
		// days, then 6 h, 2 h, 1 h, otherwise hours.
		if (cloneAdd(min_date, Calendar.MONTH, 25 * nstep.intValue()).before(max_date)) {
			int dyear = 1 + max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR);
			int ystep;
			if (tickDistanceSeconds != null) {
				ystep = getDifferenceFromSeconds(tickDistanceSeconds.longValue()).years;
			} else {
				ystep = dyear / nstep.intValue();
			}
			// The major step is always 5 or 10 years, even when a tick distance is given. Example:
			// 80 years over 4 steps gives 20, which becomes 10.
			if (ystep <= 5) {
				ystep = 5;
			} else {
				ystep = 10;
			}
			if (aligned) {
				// Integer division floors the year to a multiple of ystep, e.g. 1987 with step 5
				// becomes 1985. max moves up to the next multiple unless it is already January 1st
				// of a multiple.
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR) / ystep * ystep, 0, 1);
				if (max_date.get(Calendar.DAY_OF_MONTH) == 1 && max_date.get(Calendar.MONTH) == Calendar.JANUARY
				    && (max_date.get(Calendar.YEAR) % ystep == 0)) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), 0, 1);
				} else {
					max_date = ymdInstance(timeZone, (max_date.get(Calendar.YEAR) / ystep + 1) * ystep, 0, 1);
				}
			}
			ret.setTickDistance(ystep);
			ret.setTickUnit('y');
			ret.setNticks((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) / ystep);
			ret.setMinorTickDistance(ystep == 10 ? 5 : 1);
			ret.setMinorTicksPerTick(ystep == 10 ? 2 : 5);
			ret.setMinorTickUnit('y');
		} else if (cloneAdd(min_date, Calendar.MONTH, 6 * nstep.intValue()).before(max_date)) {
			if (aligned) {
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), 0, 1);
				if (max_date.get(Calendar.DAY_OF_MONTH) == 1 && max_date.get(Calendar.MONTH) == Calendar.JANUARY) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), 0, 1);
				} else {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
				}
			}
			ret.setTickDistance(1);
			ret.setTickUnit('y');
			ret.setNticks(max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR));
			ret.setMinorTickDistance(3);
			ret.setMinorTicksPerTick(4);
			ret.setMinorTickUnit('M');
		} else if (numberOfDays > nstep.intValue() * 30) {
			// Quarters (3month)
			if (aligned) {
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), (min_date.get(Calendar.MONTH) / 3) * 3, 1);
				if (max_date.get(Calendar.DAY_OF_MONTH) == 1 && (max_date.get(Calendar.MONTH) % 3) == 0) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), 1);
				} else {
					if (max_date.get(Calendar.MONTH) >= Calendar.OCTOBER) {
						max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
					} else {
						// Rounds up to the next quarter start, e.g. May (4) becomes July (6).
						// October to December roll over to January 1st of the next year.
						max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), ((max_date.get(Calendar.MONTH) + 3) / 3) * 3, 1);
					}
				}
			}
			ret.setTickDistance(3);
			ret.setTickUnit('M');
			ret.setNticks(
					  ((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) * 12 + max_date.get(Calendar.MONTH) - min_date.get(Calendar.MONTH)) / 3);
			ret.setMinorTickDistance(1);
			ret.setMinorTicksPerTick(3);
			ret.setMinorTickUnit('M');
		} else if (numberOfDays > nstep.intValue() * 10) {
			if (aligned) {
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), 1);
				if (max_date.get(Calendar.DAY_OF_MONTH) == 1) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), 1);
				} else {
					if (max_date.get(Calendar.MONTH) == Calendar.DECEMBER) {
						max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
					} else {
						max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH) + 1, 1);
					}
				}
			}
			ret.setTickDistance(1);
			ret.setTickUnit('M');
			ret.setNticks(
					  (max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) * 12 + max_date.get(Calendar.MONTH) - min_date.get(Calendar.MONTH));
			ret.setMinorTickDistance(10);
			ret.setMinorTicksPerTick(3);
			ret.setMinorTickUnit('d');
		} else if (numberOfDays > 2 * nstep.intValue()) {
			if (aligned) {
				// Floors the day onto the 1/11/21 grid. The day/31 term folds day 31 into the 21
				// bucket. Example: day 15 maps to 11, day 31 to 21.
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH),
						      1 + ((min_date.get(Calendar.DAY_OF_MONTH) - 1 - (min_date.get(Calendar.DAY_OF_MONTH) / 31)) / 10) * 10);
				// A max past midnight of its day needs a grid day after that day.
				final int maxDay = max_date.get(Calendar.DAY_OF_MONTH) + (CalendarRangeHelper.getMillisOfDay(max_date) > 0 ? 1 : 0);
				if (maxDay > 21) {
					if (max_date.get(Calendar.MONTH) == Calendar.DECEMBER) {
						max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
					} else {
						max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH) + 1, 1);
					}
				} else {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH),
							      ((maxDay + 8) / 10 * 10) + 1);
				}
			}
			ret.setTickDistance(10);
			ret.setTickUnit('d');
			// Three ticks per whole month, corrected by day/10 at each end. Example: Jan 11 to Mar
			// 1 gives (2-1)*3+3-1+0 = 5 intervals.
			ret.setNticks((((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) * 12 + max_date.get(Calendar.MONTH) - min_date.get(Calendar.MONTH)) - 1)
					      * 3 + 3 - min_date.get(Calendar.DAY_OF_MONTH) / 10 + max_date.get(Calendar.DAY_OF_MONTH) / 10);
			ret.setMinorTickDistance(1);
			ret.setMinorTicksPerTick(10);
			ret.setMinorTickUnit('d');
		} else if ((max - min) > 6 * 3600.0 * nstep) {
			if (aligned) {
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), min_date.get(Calendar.DAY_OF_MONTH));
				// max moves to the next midnight only when getMillisOfDay is non-zero.
				if (CalendarRangeHelper.getMillisOfDay(max_date) > 0) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), max_date.get(Calendar.DAY_OF_MONTH));
					max_date.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			ret.setTickDistance(1);
			ret.setTickUnit('d');
			ret.setNticks(daysBetween(min_date, max_date));
			ret.setMinorTickDistance(6);
			ret.setMinorTicksPerTick(4);
			ret.setMinorTickUnit('H');
		} else if ((max - min) > 2 * 3600.0 * nstep) {
			if (aligned) {
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH),
						min_date.get(Calendar.DAY_OF_MONTH));
				min_date.set(Calendar.HOUR_OF_DAY, (int)(CalendarRangeHelper.getMillisOfDay(calendarFromTs(timeZone, min)) / (6 * 3600 * 1000)) * 6);
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH),
						max_date.get(Calendar.DAY_OF_MONTH));
				max_date.set(Calendar.HOUR_OF_DAY, (int)((CalendarRangeHelper.getMillisOfDay(calendarFromTs(timeZone, max)) + (6 * 3600 * 1000) - 1) 
						     / (6 * 3600 * 1000)) * 6);
			}
			ret.setTickDistance(6);
			ret.setTickUnit('H');
			// One hour is added before truncating. Example: a 23 h span counts as 24/6 = 4 ticks.
			ret.setNticks((int)((max_date.getTimeInMillis() - min_date.getTimeInMillis() + 3600 * 1000) / (6 * 3600 * 1000)));
			ret.setMinorTickDistance(1);
			ret.setMinorTicksPerTick(6);
			ret.setMinorTickUnit('H');
		} else if ((max - min) > 3600.0 * nstep) {
			if (aligned) {
				min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH),
						min_date.get(Calendar.DAY_OF_MONTH));
				min_date.set(Calendar.HOUR_OF_DAY, (int)(CalendarRangeHelper.getMillisOfDay(calendarFromTs(timeZone, min)) / (3 * 3600 * 1000)) * 3);
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH),
						max_date.get(Calendar.DAY_OF_MONTH));
				max_date.set(Calendar.HOUR_OF_DAY, (int)((CalendarRangeHelper.getMillisOfDay(calendarFromTs(timeZone, max)) + (3 * 3600 * 1000) - 1) /
						     (3 * 3600 * 1000)) * 3);
			}
			ret.setTickDistance(3);
			ret.setTickUnit('H');
			ret.setNticks((int)((max_date.getTimeInMillis() - min_date.getTimeInMillis() + 3600 * 1000) / (3 * 3600 * 1000)));
			ret.setMinorTickDistance(1);
			ret.setMinorTicksPerTick(3);
			ret.setMinorTickUnit('H');
		} else {
			if (aligned) {
				min_date = Calendar.getInstance(timeZone);
				// Aligns to whole hours counted from the epoch via min and max, not via the time
				// zone's fields.
				min_date.setTimeInMillis(((long) Math.floor(min / 3600.0)) * 3600 * 1000);
				max_date = Calendar.getInstance(timeZone);
				max_date.setTimeInMillis(((long) Math.ceil(max / 3600.0)) * 3600 * 1000);
			}
			ret.setTickDistance(1);
			ret.setTickUnit('H');
			ret.setNticks((int) ((max_date.getTimeInMillis() - min_date.getTimeInMillis()) / (3600 * 1000)));
			ret.setMinorTickDistance(15);
			ret.setMinorTicksPerTick(4);
			ret.setMinorTickUnit('m');
		}

		ret.setOriginalMin(min);
		ret.setOriginalMax(max);
		// The aligned bounds go back to seconds, while the original bounds stay unaligned.
		ret.setMin(min_date.getTimeInMillis() * 0.001);
		ret.setMax(max_date.getTimeInMillis() * 0.001);
		ret.setTimeZone(timeZone);

		return ret;
	}

}
