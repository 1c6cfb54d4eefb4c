package org.evdevia.sketch.gwt.scientific.helpers;

import java.util.Date;

import org.evdevia.gwt.extras.date.DateTimeHelper;
import org.evdevia.gwt.extras.date.TimeZoneRegistry;

/**
 * Builds the display ranges of axes, their bounds aligned to whole ticks: linear ranges in steps
 * of 1, 2 or 5 times a power of ten, logarithmic ranges in decades, time ranges in calendar steps
 * from decades down to hours. Time ranges work on dates whose local fields show the wall-clock
 * time in the axis' time zone.
 */
@SuppressWarnings("deprecation")
public abstract class RangeHelper {
	private static final double LOG10_2 = Math.log(2) / Math.log(10);

	private static final double LOG10_5 = Math.log(5) / Math.log(10);

	/**
	 * A linear range around min to max with about nTicks ticks. E.g. 0..37 with 5 ticks gives
	 * ticks every 5 from 0 to 40.
	 */
	public static DisplayRange buildLinearRange(double min, double max, int nTicks) {
		if (min > max) {
			final double tmp = min;
			min = max;
			max = tmp;
		}
		final DisplayRange ret = new DisplayRange();
		ret.setOriginalMin(min);
		ret.setOriginalMax(max);
		// max == min gives a distance of 1
		final double dist = Math.abs(max - min) < 1e-16 ? 1 : Math.abs(max - min);
		final double logOfDist = Math.log(dist / nTicks) / Math.log(10);
		final double floorOfLog = Math.floor(logOfDist);
		final double decider = logOfDist - floorOfLog;
		final double tDist;
		if (decider > LOG10_5) {
			tDist = 5 * Math.pow(10, floorOfLog);
			ret.setMinorTickDistance(Math.pow(10, floorOfLog));
			ret.setMinorTicksPerTick(5);
		} else if (decider > LOG10_2) {
			tDist = 2 * Math.pow(10, floorOfLog);
			ret.setMinorTickDistance(Math.pow(10, floorOfLog));
			ret.setMinorTicksPerTick(2);
		} else {
			tDist = Math.pow(10, floorOfLog);
			ret.setMinorTickDistance(5 * Math.pow(10, floorOfLog - 1.0));
			ret.setMinorTicksPerTick(2);
		}
		// The 0.001 keeps a bound that is a multiple up to rounding from gaining a tick.
		ret.setNticks((int) Math.ceil(max / tDist - 0.001) - (int) Math.floor(min / tDist + 0.001));
		ret.setMin(Math.floor(min / tDist + 0.001) * tDist);
		ret.setMax(Math.ceil(max / tDist - 0.001) * tDist);
		ret.setTickDistance(tDist);
		ret.setPrecision((int) -floorOfLog);
		return ret;
	}

	/**
	 * A logarithmic range over the whole decades around min to max, which must have the same sign;
	 * a bound 0 lies 9 decades below the other. All decades get a label when there are more than
	 * nTicks / 2, only every third otherwise (precision 1 or 3); minor ticks at 2..9 times the
	 * decade unless there are more than nTicks / 3 decades.
	 */
	public static DisplayRange buildLogarithmicRange(double min, double max, int nTicks) {
		if (min > max) {
			final double tmp = min;
			min = max;
			max = tmp;
		}
		final double minLog, maxLog;
		final int sign;
		if (min >= 0 && max > 0) {
			maxLog = Math.log(max) / Math.log(10);
			minLog = min == 0 ? Math.floor(maxLog) - 9 : Math.log(min) / Math.log(10);
			sign = 1;
		} else if (min < 0 && max <= 0) {
			maxLog = Math.log(-min) / Math.log(10);
			minLog = max == 0 ? Math.floor(maxLog) - 9 : Math.log(-max) / Math.log(10);
			sign = -1;
		} else
			throw new IllegalArgumentException("Mixed signs or zero values in logarithmic range: min = [" + min + "], max = [" + max + "]");
		final DisplayRange ret = new DisplayRange();
		final int nstep = (int) (Math.ceil(maxLog) - Math.floor(minLog));
		// For negative values the larger magnitude is the smaller value.
		ret.setMin(sign > 0 ? Math.floor(minLog) : Math.ceil(maxLog));
		ret.setMax(sign > 0 ? Math.ceil(maxLog) : Math.floor(minLog));
		ret.setOriginalMin(minLog);
		ret.setOriginalMax(maxLog);
		ret.setTickDistance(sign);
		ret.setNticks(nstep);
		ret.setPrecision(2 * nstep > nTicks ? 1 : 3);
		ret.setMinorTickDistance(3 * nstep > nTicks ? sign : 0.1 * sign);
		ret.setMinorTicksPerTick(3 * nstep > nTicks ? 1 : 10);
		ret.setLogarithmic(true);
		return ret;
	}

	/**
	 * A time range around min to max (seconds since 1970) with about nTicks ticks, in steps of 5 or
	 * 10 years, a year, a quarter, a month, 10 days, a day, 6, 3 or 1 hours.
	 */
	public static DisplayRange buildDateRange(double min, double max, int nTicks, String timeZoneId, TimeZoneRegistry registry) {
		if (min > max) {
			final double tmp = min;
			min = max;
			max = tmp;
		}
		Date minD = registry.convertTimeStamp(min, timeZoneId);
		Date maxD = registry.convertTimeStamp(max, timeZoneId);
		final int minY = minD.getYear() + 1900, maxY = maxD.getYear() + 1900;
		final int minM = minD.getMonth(), maxM = maxD.getMonth();
		final int minDay = minD.getDate(), maxDay = maxD.getDate();
		final int minMs = millisOfDay(minD), maxMs = millisOfDay(maxD);
		// months as 30 days, the rest counted as by hand
		int months = (maxY - minY) * 12 + maxM - minM;
		int days = maxDay - minDay - (maxMs < minMs ? 1 : 0);
		if (days < 0) {
			months--;
			days += DateTimeHelper.getDaysPerMonth(minD);
		}
		final int numberOfDays = months * 30 + days;
		final DisplayRange ret = new DisplayRange();
		if (DateTimeHelper.addToPart(minD, 'M', 25 * nTicks).before(maxD)) {
			final int ystep = (1 + maxY - minY) / nTicks <= 5 ? 5 : 10;
			minD = ymd(minY / ystep * ystep, 0, 1);
			maxD = maxDay == 1 && maxM == 0 && maxY % ystep == 0 && maxMs == 0 ? ymd(maxY, 0, 1)
					: ymd((maxY / ystep + 1) * ystep, 0, 1);
			setTicks(ret, ystep, 'y', (maxD.getYear() - minD.getYear()) / ystep, ystep == 10 ? 5 : 1, ystep == 10 ? 2 : 5, 'y');
		} else if (DateTimeHelper.addToPart(minD, 'M', 6 * nTicks).before(maxD)) {
			minD = ymd(minY, 0, 1);
			maxD = maxDay == 1 && maxM == 0 && maxMs == 0 ? ymd(maxY, 0, 1) : ymd(maxY + 1, 0, 1);
			setTicks(ret, 1, 'y', maxD.getYear() - minD.getYear(), 3, 4, 'M');
		} else if (numberOfDays > nTicks * 30) {
			minD = ymd(minY, minM / 3 * 3, 1);
			maxD = maxDay == 1 && maxM % 3 == 0 && maxMs == 0 ? ymd(maxY, maxM, 1) : ymd(maxY, (maxM + 3) / 3 * 3, 1);
			setTicks(ret, 3, 'M', monthsBetween(minD, maxD) / 3, 1, 3, 'M');
		} else if (numberOfDays > nTicks * 10) {
			minD = ymd(minY, minM, 1);
			maxD = maxDay == 1 && maxMs == 0 ? ymd(maxY, maxM, 1) : ymd(maxY, maxM + 1, 1);
			setTicks(ret, 1, 'M', monthsBetween(minD, maxD), 10, 3, 'd');
		} else if (numberOfDays > 2 * nTicks) {
			// days 1, 11 and 21 of each month; the 31st belongs to the 21st
			minD = ymd(minY, minM, 1 + (minDay - 1 - minDay / 31) / 10 * 10);
			maxD = maxDay + (maxMs > 0 ? 1 : 0) > 21 ? ymd(maxY, maxM + 1, 1)
					: ymd(maxY, maxM, (maxDay + (maxMs > 0 ? 1 : 0) + 8) / 10 * 10 + 1);
			setTicks(ret, 10, 'd', (monthsBetween(minD, maxD) - 1) * 3 + 3 - minD.getDate() / 10 + maxD.getDate() / 10, 1, 10, 'd');
		} else if (max - min > 6 * 3600.0 * nTicks) {
			minD = ymd(minY, minM, minDay);
			if (maxMs > 0)
				maxD = ymd(maxY, maxM, maxDay + 1);
			setTicks(ret, 1, 'd', (int) Math.round((maxD.getTime() - minD.getTime()) / (24 * 3600000.0)), 6, 4, 'H');
		} else if (max - min > 3600.0 * nTicks) {
			// 6 or 3 hours
			final int h = max - min > 2 * 3600.0 * nTicks ? 6 : 3;
			minD = ymd(minY, minM, minDay);
			minD.setHours(minMs / (h * 3600000) * h);
			maxD = ymd(maxY, maxM, maxDay);
			maxD.setHours((maxMs + h * 3600000 - 1) / (h * 3600000) * h);
			setTicks(ret, h, 'H', (int) Math.round((maxD.getTime() - minD.getTime()) / (h * 3600000.0)), 1, h, 'H');
		} else {
			// whole hours since 1970
			minD = registry.convertTimeStamp(Math.floor(min / 3600.0) * 3600, timeZoneId);
			maxD = registry.convertTimeStamp(Math.ceil(max / 3600.0) * 3600, timeZoneId);
			setTicks(ret, 1, 'H', (int) Math.round((Math.ceil(max / 3600.0) - Math.floor(min / 3600.0))), 15, 4, 'm');
		}
		ret.setOriginalMin(min);
		ret.setOriginalMax(max);
		ret.setMin(registry.convertDate(minD, timeZoneId));
		ret.setMax(registry.convertDate(maxD, timeZoneId));
		ret.setTimeZoneId(timeZoneId);
		return ret;
	}

	private static void setTicks(DisplayRange r, double tickDistance, char tickUnit, int nticks, double minorTickDistance,
			int minorTicksPerTick, char minorTickUnit) {
		r.setTickDistance(tickDistance);
		r.setTickUnit(tickUnit);
		r.setNticks(nticks);
		r.setMinorTickDistance(minorTickDistance);
		r.setMinorTicksPerTick(minorTicksPerTick);
		r.setMinorTickUnit(minorTickUnit);
	}

	/**
	 * Midnight of the day; months and days past the end roll over into the next year or month.
	 */
	private static Date ymd(int year, int month, int day) {
		return new Date(year - 1900, month, day);
	}

	private static int millisOfDay(Date d) {
		return ((d.getHours() * 60 + d.getMinutes()) * 60 + d.getSeconds()) * 1000 + (int) (d.getTime() % 1000 + 1000) % 1000;
	}

	private static int monthsBetween(Date a, Date b) {
		return (b.getYear() - a.getYear()) * 12 + b.getMonth() - a.getMonth();
	}
}
