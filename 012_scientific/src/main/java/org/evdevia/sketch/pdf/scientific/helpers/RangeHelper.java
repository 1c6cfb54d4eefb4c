/*
 * Builds chart axis ranges. Given a minimum, a maximum and a wanted tick count, each builder
 * returns a DisplayRange with snapped bounds, tick spacing, tick count, minor ticks and precision,
 * for linear, base-10 logarithmic or date axes. Every builder first records the inverse flag,
 * which defaults to min > max, and then swaps the bounds so the rest of the code can assume min <=
 * max. The date path turns epoch seconds into Calendars in the given zone and measures the span
 * with a field-by-field difference. It then picks a unit from years down to hours and snaps both
 * ends outward onto that unit's grid, using the small Calendar helpers below.
 */
package org.evdevia.sketch.pdf.scientific.helpers;

import java.util.Calendar;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.CalendarRangeHelper;

/**
 * Has only static members and is declared abstract, so it cannot be instantiated directly.
 */
public abstract class RangeHelper {

	/**
	 * Threshold on the fractional part of a log10: a value above it needs a step of at least 2
	 * times the power of ten.
	 */
	public static final double LOG10_2 = Math.log10(2);
	/**
	 * Threshold on the same fractional part: a value above it needs a step of 5 times the power of
	 * ten.
	 */
	public static final double LOG10_5 = Math.log10(5);

	/**
	 * A null inverse lets the four-argument version infer inversion from the argument order.
	 */
	public static DisplayRange buildLinearRange(double minval, double maxval, int nTicks) {
		return buildLinearRange(minval, maxval, nTicks, null);
	}
	
	public static DisplayRange buildLinearRange(double minval, double maxval, int nTicks, Boolean inverse) {
		if (inverse == null) {
			inverse = minval > maxval;
		}
		// Swapped only after the inverse flag is fixed, so a reversed call still yields an
		// inverted axis with ordered bounds.
		if (minval > maxval) {
			double tmp = minval;
			minval = maxval;
			maxval = tmp;
		}
		final DisplayRange ret = new DisplayRange();
		ret.setInverse(inverse);
		ret.setOriginalMin(minval);
		ret.setOriginalMax(maxval);
		
		double dist = Math.abs(maxval - minval);
		// A zero-width range would make log10 return negative infinity, so a unit span is used to
		// get a finite step.
		if (dist < 1e-16) {
			dist = 1;
		}
		// The step is chosen as 1, 2 or 5 times a power of ten near dist/nTicks. For 0..97 with 5
		// ticks, log10(19.4) = 1.288, the floor is 1 and the fraction 0.288 is below LOG10_2, so
		// the step is 10 with minor ticks of 5.
		double log_of_dist = Math.log10(dist / nTicks);
		double floor_of_log = Math.floor(log_of_dist);
		double five_two_decider = log_of_dist - floor_of_log;
		double t_dist;
		double m_t_dist;
		int m_per_t;
		if (five_two_decider > LOG10_5) {
			t_dist = 5 * Math.pow(10, floor_of_log);
			m_t_dist = Math.pow(10, floor_of_log);
			m_per_t = 5;
		}
		else if (five_two_decider > LOG10_2) {
			t_dist = 2 * Math.pow(10, floor_of_log);
			m_t_dist = Math.pow(10, floor_of_log);
			m_per_t = 2;
		}
		else {
			t_dist = Math.pow(10, floor_of_log);
			m_t_dist = 5 * Math.pow(10, floor_of_log - 1);
			m_per_t = 2;
		}
		// The 0.001 tolerance keeps a bound lying within 0.1% of a step of a grid line from adding
		// a tick through rounding error. Continuing 0..97: ceil(9.7 - 0.001) - floor(0.001) = 10
		// ticks, with min 0 and max 100.
		if (minval < maxval) {
			nTicks = (int) Math.ceil(maxval / t_dist - 0.001) - (int) Math.floor(minval / t_dist + 0.001);
			minval = Math.floor(minval / t_dist + 0.001) * t_dist;
			maxval = Math.ceil(maxval / t_dist - 0.001) * t_dist;
		}
		else {
			nTicks = (int) Math.ceil(minval / t_dist - 0.001) - (int) Math.floor(maxval / t_dist + 0.001);
			minval = Math.ceil(minval / t_dist - 0.001) * t_dist;
			maxval = Math.floor(maxval / t_dist + 0.001) * t_dist;
		}
		
		ret.setTickDistance(t_dist);
		ret.setNticks(nTicks);
		ret.setMinorTickDistance(m_t_dist);
		ret.setMinorTicksPerTick(m_per_t);
		ret.setMin(minval);
		ret.setMax(maxval);
		// Decimals follow the step's power of ten: a step of 0.2 (floor -1) gives 1, and a step of
		// 10 gives -1.
		ret.setPrecision((int) -floor_of_log);
		
		return ret;
	}

	/**
	 * A null inverse lets the four-argument version infer inversion from the argument order.
	 */
	public static DisplayRange buildLogarithmicRange(double min, double max, int nTicks) {
		return buildLogarithmicRange(min, max, nTicks, null);
	}
	
	public static DisplayRange buildLogarithmicRange(double min, double max, int nTicks, Boolean inverse) {
		if (inverse == null) {
			inverse = min > max;
		}
		if (min > max) {
			double tmp = min;
			min = max;
			max = tmp;
		}
		
		int sign;
		double max_log;
		double min_log;
		// A zero bound is allowed only at the end nearest zero and is replaced by nine decades
		// below the floor of the other bound's log. For 0..500 this gives min_log = 2 - 9 = -7.
		// Two zero bounds or mixed signs reach the exception.
		if (min >= 0 && max > 0) {
			sign = 1;
			max_log = Math.log10(max);
			if (min == 0) {
				min_log = Math.floor(max_log) - 9;
			}
			else {
				min_log = Math.log10(min);
			}
		}
		else if (min < 0 && max <= 0) {
			sign = -1;
			max_log = Math.log10(-min);
			if (max == 0) {
				min_log = Math.floor(max_log) - 9;
			}
			else {
				min_log = Math.log10(-max);
			}
		}
		else {
			throw new IllegalArgumentException("Mixed signs or zero values in logarithmic range.");
		}

		// Bounds widen outward to whole decades, and nstep counts decades. For 1..1000 it is 3.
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
		}
		else {
			// For negative data the larger exponent is stored as min and the tick distance below
			// is -1, so stepping from min toward max moves through smaller magnitudes.
			ret.setMin(max_log_i);
			ret.setMax(min_log_i);
			ret.setOriginalMin(min_log);
			ret.setOriginalMax(max_log);
		}
		ret.setTickDistance(sign);
		ret.setNticks(nstep);
		// With room for two ticks per decade the precision becomes 3. For 1..1000 with 10 ticks,
		// 2*3 <= 10 and 3*3 <= 10 both hold, giving precision 3 and ten minor ticks of 0.1 per
		// decade.
		ret.setPrecision(2 * nstep <= nTicks ? 3 : 1);
		if (3 * nstep <= nTicks) {
			ret.setMinorTickDistance(0.1 * sign);
			ret.setMinorTicksPerTick(10);
		}
		else {
			ret.setMinorTickDistance(sign);
			ret.setMinorTicksPerTick(1);
		}
		ret.setLogarithmic(true);
		
		return ret;
	}

	/**
	 * The timestamp is in seconds, possibly fractional, and is rounded to the nearest millisecond.
	 */
	public static Calendar calendarFromTs(TimeZone tz, double ts) {
		Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(Math.round(ts * 1000.0));
		return c;
	}

	public static Calendar cloneAdd(Calendar c, int field, int amount) {
		// Works on a clone, so the caller's calendar keeps its time.
		Calendar ret = (Calendar) c.clone();
		ret.add(field, amount);
		return ret;
	}

	public static Calendar ymdInstance(TimeZone tz, int yyyy, int mm, int dd) {
		Calendar c = Calendar.getInstance(tz);
		// Clearing zeroes all time fields, so the result is local midnight. The month is
		// zero-based, as Calendar defines it.
		c.clear();
		c.set(yyyy, mm, dd);
		return c;
	}
	
	/**
	 * Adds the zone and daylight-saving offsets so that local midnights differ by whole days. Integer division
	 * truncates toward zero.
	 */
	public static int daysBetween(Calendar start, Calendar end) {
		// For midnights two days apart across a one-hour daylight-saving change, the raw gap is 47
		// or 49 hours. The added offsets restore 48, giving 2.
		return (int) ((end.getTimeInMillis() + end.get(Calendar.ZONE_OFFSET) + end.get(Calendar.DST_OFFSET) -
				(start.getTimeInMillis() + start.get(Calendar.ZONE_OFFSET) + start.get(Calendar.DST_OFFSET))) / 86400000L);
	}
	
	/**
	 * Holds per-field differences that borrow like written subtraction, not totals in one unit.
	 */
	private static class TimeDifference {
		int sign; // -1 if the second date lies before the first one, 1 otherwise
		int years;
		int months;
		int days;
		int hours;
		int minutes;
		int seconds;
		int milliSeconds;
	}
	
	/**
	 * Compares local field values lexicographically from year down to millisecond, not the
	 * underlying instants.
	 */
	private static boolean isComponentWiseBefore(Calendar dateOne, Calendar dateTwo) {
		return dateOne.get(Calendar.YEAR) < dateTwo.get(Calendar.YEAR) 
			|| (dateOne.get(Calendar.YEAR) == dateTwo.get(Calendar.YEAR) 
					&& (dateOne.get(Calendar.MONTH) < dateTwo.get(Calendar.MONTH) 
							|| (dateOne.get(Calendar.MONTH) == dateTwo.get(Calendar.MONTH) 
							&& (dateOne.get(Calendar.DAY_OF_MONTH) < dateTwo.get(Calendar.DAY_OF_MONTH) 
									|| (dateOne.get(Calendar.DAY_OF_MONTH) == dateTwo.get(Calendar.DAY_OF_MONTH) 
									&& (dateOne.get(Calendar.HOUR_OF_DAY) < dateTwo.get(Calendar.HOUR_OF_DAY) 
											|| (dateOne.get(Calendar.HOUR_OF_DAY) == dateTwo.get(Calendar.HOUR_OF_DAY) 
											&& (dateOne.get(Calendar.MINUTE) < dateTwo.get(Calendar.MINUTE) 
													|| (dateOne.get(Calendar.MINUTE) == dateTwo.get(Calendar.MINUTE) 
													&&(dateOne.get(Calendar.SECOND) < dateTwo.get(Calendar.SECOND) 
															|| (dateOne.get(Calendar.SECOND) == dateTwo.get(Calendar.SECOND) 
															&& dateOne.get(Calendar.MILLISECOND) < dateTwo.get(Calendar.MILLISECOND))))))))))));
	}

	private static TimeDifference getDifference(Calendar dateOne, Calendar dateTwo) {
		TimeDifference difference = new TimeDifference();
		// Orders the pair so dateTwo is the later one, and records the order in sign.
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
			--difference.years;
			difference.months = dateTwo.get(Calendar.MONTH) + 12 - dateOne.get(Calendar.MONTH);
		} else {
			difference.months = dateTwo.get(Calendar.MONTH) - dateOne.get(Calendar.MONTH);
		}
		
		// A day borrow adds the length of dateOne's month. Jan 31 to Mar 1 in a non-leap year
		// gives 2 months, which become 1, and days 1 + 31 - 31 = 1.
		if (dateTwo.get(Calendar.DAY_OF_MONTH) < dateOne.get(Calendar.DAY_OF_MONTH)) {
			--difference.months;
			difference.days = dateTwo.get(Calendar.DAY_OF_MONTH) +
					dateOne.getActualMaximum(Calendar.DAY_OF_MONTH) -
					dateOne.get(Calendar.DAY_OF_MONTH);
		}
		else {
			difference.days = dateTwo.get(Calendar.DAY_OF_MONTH) - dateOne.get(Calendar.DAY_OF_MONTH);
		}
		
		if (dateTwo.get(Calendar.HOUR_OF_DAY) < dateOne.get(Calendar.HOUR_OF_DAY)) {
			--difference.days;
			difference.hours = dateTwo.get(Calendar.HOUR_OF_DAY) + 24 -
					dateOne.get(Calendar.HOUR_OF_DAY);
		}
		else {
			difference.hours = dateTwo.get(Calendar.HOUR_OF_DAY) - dateOne.get(Calendar.HOUR_OF_DAY);
		}

		if (dateTwo.get(Calendar.MINUTE) < dateOne.get(Calendar.MINUTE)) {
			--difference.hours;
			difference.minutes = dateTwo.get(Calendar.MINUTE) + 60 -
					dateOne.get(Calendar.MINUTE);
		}
		else {
			difference.minutes = dateTwo.get(Calendar.MINUTE) - dateOne.get(Calendar.MINUTE);
		}
		
		if (dateTwo.get(Calendar.SECOND) < dateOne.get(Calendar.SECOND)) {
			--difference.minutes;
			difference.seconds = dateTwo.get(Calendar.SECOND) + 60 -
					dateOne.get(Calendar.SECOND);
		}
		else {
			difference.seconds = dateTwo.get(Calendar.SECOND) - dateOne.get(Calendar.SECOND);
		}
		
		if (dateTwo.get(Calendar.MILLISECOND) < dateOne.get(Calendar.MILLISECOND)) {
			--difference.seconds;
			difference.milliSeconds = dateTwo.get(Calendar.MILLISECOND) + 1000 -
					dateOne.get(Calendar.MILLISECOND);
		}
		else {
			difference.milliSeconds = dateTwo.get(Calendar.MILLISECOND) - dateOne.get(Calendar.MILLISECOND);
		}
		
		return difference;
	}

	public static DisplayRange buildDateRange(double min, double max, int nTicks, TimeZone timeZone) {
		return buildDateRange(min, max, nTicks, timeZone, null);
	}
	
	public static DisplayRange buildDateRange(double min, double max, int nTicks, TimeZone timeZone, Boolean inverse) {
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
		// Approximates the span in days from the component difference, so the month-based branches
		// below compare against multiples of 30.
		int numberOfDays = timeDifference.sign *
							// number of days = (number of years × 12 + number of months) × 30 days + number of days
							((timeDifference.years * 12 + timeDifference.months) * 30 + timeDifference.days ) * 1;
		
		DisplayRange ret = new DisplayRange();
		ret.setInverse(inverse);
		// More than 25 months per requested tick selects year ticks.
		if (cloneAdd(min_date, Calendar.MONTH, 25 * nTicks).before(max_date)) {
			// years!
			int dyear = 1 + max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR);
			// For 2000 to 2030 with 5 ticks, dyear is 31 and 31/5 = 6, so ystep becomes 10. Any
			// quotient of 5 or less gives 5.
			int ystep = dyear / nTicks;
			if (ystep <= 5) {
				ystep = 5;
			}
			else {
				ystep = 10;
			}

			// Align at year boundary
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR)/ystep*ystep, 0, 1);
			// Max stays put only if it already sits on Jan 1 of a multiple of ystep. Otherwise it
			// moves to the next multiple, so the last tick covers the data.
			if (max_date.get(Calendar.DAY_OF_MONTH) != 1 || max_date.get(Calendar.MONTH) != 0 || max_date.get(Calendar.YEAR) % ystep != 0) {
				max_date = ymdInstance(timeZone, (max_date.get(Calendar.YEAR)/ystep + 1)*ystep, 0, 1);
			}
			else {
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), 0, 1);
			}

			ret.setTickDistance(ystep);
			ret.setTickUnit('y');

			ret.setNticks((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR))/ystep);
			ret.setMinorTickDistance(ystep == 10 ? 5.0 : 1.0);
			ret.setMinorTicksPerTick(ystep == 10 ? 2 : 5);
			ret.setMinorTickUnit('y');
		}
		else if (cloneAdd(min_date, Calendar.MONTH, 6 * nTicks).before(max_date)) {
			// quarters!
			// Align at year boundary
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), 0, 1);
			if (max_date.get(Calendar.DAY_OF_MONTH) != 1 || max_date.get(Calendar.MONTH) != 0) {
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
			}
			else {
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), 0, 1);
			}

			ret.setTickDistance(1.0);
			ret.setTickUnit('y');

			ret.setNticks(max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR));
			ret.setMinorTickDistance(3.0);
			ret.setMinorTicksPerTick(4);
			ret.setMinorTickUnit('M');
		}
		else if (numberOfDays > nTicks * 30) {
			// Months!
			// Align at quarter boundary
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH)/3*3, 1);
			if (max_date.get(Calendar.DAY_OF_MONTH) != 1 || max_date.get(Calendar.MONTH) % 3 != 0) {
				// Months 9 to 11 go to Jan 1 of the next year. A lower month rounds up to the next
				// quarter start: month 4 gives (4 + 3) / 3 * 3 = 6.
				if (max_date.get(Calendar.MONTH) >= 9) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
				}
				else {
					int mm = (max_date.get(Calendar.MONTH) + 3) / 3*3;
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), mm, 1);
				}
			}
			else {
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), 1);
			}

			ret.setTickDistance(3.0);
			ret.setTickUnit('M');

			ret.setNticks(((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) * 12
					+ max_date.get(Calendar.MONTH) - min_date.get(Calendar.MONTH))/3);
			ret.setMinorTickDistance(1.0);
			ret.setMinorTicksPerTick(3);
			ret.setMinorTickUnit('M');
		}
		else if (numberOfDays > nTicks * 10) {
			// months!
			// Align at month boundary
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), 1);
			if (max_date.get(Calendar.DAY_OF_MONTH) != 1) {
				if (max_date.get(Calendar.MONTH) == 11) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
				}
				else {
					int mm = (max_date.get(Calendar.MONTH) + 1);
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), mm, 1);
				}
			}
			else {
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), 1);
			}

			ret.setTickDistance(1.0);
			ret.setTickUnit('M');

			ret.setNticks((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) * 12
					+ max_date.get(Calendar.MONTH) - min_date.get(Calendar.MONTH));
			ret.setMinorTickDistance(10.0);
			ret.setMinorTicksPerTick(3);
			ret.setMinorTickUnit('d');
		}
		else if (numberOfDays > 2 * nTicks) {
			// 10th / 20th / ...
			// Align at 10th or 20th...
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), 
					1 + ((min_date.get(Calendar.DAY_OF_MONTH) - 1 - min_date.get(Calendar.DAY_OF_MONTH)/31) / 10) * 10);
			// A max past midnight of its day needs a grid day after that day.
			final int maxDay = max_date.get(Calendar.DAY_OF_MONTH) + (CalendarRangeHelper.getMillisOfDay(max_date) > 0 ? 1 : 0);
			// Beyond the 21st, the next grid point is the 1st of the next month.
			if (maxDay > 21) {
				if (max_date.get(Calendar.MONTH) == 11) {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR) + 1, 0, 1);
				}
				else {
					max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH) + 1, 1);
				}
			}
			else {
				// Rounds up to the 1st, 11th or 21st: maxDay 5 gives 11, 11 stays 11, and 12 gives
				// 21.
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), 
						(maxDay + 8) / 10 * 10 + 1);
			}

			ret.setTickDistance(10.0);
			ret.setTickUnit('d');

			// Counts three ticks per whole month, corrected by the grid days at each end. Jan 11
			// to Feb 21 gives (1 - 1) * 3 + 3 - 1 + 2 = 4.
			ret.setNticks(((max_date.get(Calendar.YEAR) - min_date.get(Calendar.YEAR)) * 12
					+ max_date.get(Calendar.MONTH) - min_date.get(Calendar.MONTH) - 1) * 3 
					+ 3 - min_date.get(Calendar.DAY_OF_MONTH) / 10
					+ max_date.get(Calendar.DAY_OF_MONTH) / 10);
			ret.setMinorTickDistance(1.0);
			ret.setMinorTicksPerTick(10);
			ret.setMinorTickUnit('d');
		}
		else if (max - min > 6 * 3600 * nTicks) {
			// Exact days
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), min_date.get(Calendar.DAY_OF_MONTH));
			// A max exactly at local midnight is already on the grid. Any later time moves to the
			// next midnight.
			if (CalendarRangeHelper.getMillisOfDay(max_date) > 0) {
				max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), max_date.get(Calendar.DAY_OF_MONTH));
				max_date.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			ret.setTickDistance(1.0);
			ret.setTickUnit('d');

			ret.setNticks(daysBetween(min_date, max_date));
			ret.setMinorTickDistance(6.0);
			ret.setMinorTicksPerTick(4);
			ret.setMinorTickUnit('H');
		}
		else if (max - min > 2 * 3600 * nTicks) {
			// 6h intervals
			int min_ms6 = CalendarRangeHelper.getMillisOfDay(min_date);
			int max_ms6 = CalendarRangeHelper.getMillisOfDay(max_date);
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), min_date.get(Calendar.DAY_OF_MONTH));
			// Hours snap down to a multiple of 6 for min and up for max. A max at 13:30 becomes
			// 18. An hour of 24 rolls into the next day's midnight under the default lenient
			// Calendar.
			min_date.set(Calendar.HOUR_OF_DAY, min_ms6 / (6 * 3600000) * 6);
			max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), max_date.get(Calendar.DAY_OF_MONTH));
			max_date.set(Calendar.HOUR_OF_DAY, (max_ms6 + 6*3600000 - 1) / (6*3600000) * 6);
			
			ret.setTickDistance(6.0);
			ret.setTickUnit('H');

			// The added hour lets an interval shortened by a daylight-saving change still count as
			// a full step in the integer division.
			ret.setNticks((int) ((max_date.getTimeInMillis() - min_date.getTimeInMillis() + 3600000) / (6*3600000)));
			ret.setMinorTickDistance(1.0);
			ret.setMinorTicksPerTick(6);
			ret.setMinorTickUnit('H');
		}
		else if (max - min > 1 * 3600 * nTicks) {
			// 3h intervals
			int min_ms3 = CalendarRangeHelper.getMillisOfDay(min_date);
			int max_ms3 = CalendarRangeHelper.getMillisOfDay(max_date);
			min_date = ymdInstance(timeZone, min_date.get(Calendar.YEAR), min_date.get(Calendar.MONTH), min_date.get(Calendar.DAY_OF_MONTH));
			min_date.set(Calendar.HOUR_OF_DAY, min_ms3 / (3 * 3600000) * 3);
			max_date = ymdInstance(timeZone, max_date.get(Calendar.YEAR), max_date.get(Calendar.MONTH), max_date.get(Calendar.DAY_OF_MONTH));
			// As with the 6-hour case, the max hour rounds up to a multiple of 3, here from the
			// millisecond of the day.
			max_date.set(Calendar.HOUR_OF_DAY, (max_ms3 + 3*3600000 - 1) / (3 * 3600000) * 3);
			
			ret.setTickDistance(3.0);
			ret.setTickUnit('H');

			ret.setNticks((int) ((max_date.getTimeInMillis() - min_date.getTimeInMillis() + 3600000) / (3 * 3600000)));
			ret.setMinorTickDistance(1.0);
			ret.setMinorTicksPerTick(3);
			ret.setMinorTickUnit('H');
		}
		else {
			// hourly intervals
			min_date = Calendar.getInstance(timeZone);
			// The hourly grid is computed on epoch hours, not local fields: floor for min and ceil
			// for max.
			min_date.setTimeInMillis(((long) Math.floor(min / 3600)) * 3600000);
			max_date = Calendar.getInstance(timeZone);
			max_date.setTimeInMillis(((long) Math.ceil(max / 3600)) * 3600000);

			ret.setTickDistance(1.0);
			ret.setTickUnit('H');

			ret.setNticks((int) ((max_date.getTimeInMillis() - min_date.getTimeInMillis()) / 3600000));
			ret.setMinorTickDistance(15.0);
			ret.setMinorTicksPerTick(4);
			ret.setMinorTickUnit('m');
		}
		
		// The original values keep the unsnapped inputs in seconds, while min and max return the
		// snapped calendars to seconds.
		ret.setOriginalMin(min);
		ret.setOriginalMax(max);
		ret.setMin(min_date.getTimeInMillis() * 0.001);
		ret.setMax(max_date.getTimeInMillis() * 0.001);
		ret.setTimeZone(timeZone);
		
		return ret;
	}
}
