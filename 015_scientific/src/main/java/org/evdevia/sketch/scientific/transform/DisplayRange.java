/*
 * Holds an axis range and its tick layout: original and current bounds, major and minor tick
 * spacing, counts and units, precision, log scale, time zone and direction. Values are only stored
 * and returned, except the unit letters. getTickCalendarField and getMinorTickCalendarField turn
 * those letters into java.util.Calendar field constants.
 */
package org.evdevia.sketch.scientific.transform;

import java.util.Calendar;
import java.util.TimeZone;

public class DisplayRange {
	/**
	 * The original bounds are kept apart from min and max; nothing here ties the two pairs
	 * together.
	 */
	private double originalMin;
	private double originalMax;
	private double min;
	private double max;
	/**
	 * Tick counts are stored as given; nothing here derives them from the distances or bounds.
	 */
	private int nticks;
	private double tickDistance;
	private int precision;
	/**
	 * Unit letters are case-sensitive: 'M' means Calendar.MONTH and 'm' means Calendar.MINUTE.
	 */
	private char tickUnit;
	private double minorTickDistance;
	private int minorTicksPerTick;
	private char minorTickUnit;
	private boolean logarithmic;
	private TimeZone timeZone;
	private boolean inverse = false;

	public double getOriginalMin() {
		return originalMin;
	}

	public void setOriginalMin(double originalMin) {
		this.originalMin = originalMin;
	}

	public double getOriginalMax() {
		return originalMax;
	}

	public void setOriginalMax(double originalMax) {
		this.originalMax = originalMax;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getTickDistance() {
		return tickDistance;
	}

	public void setTickDistance(double tickDistance) {
		this.tickDistance = tickDistance;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public char getTickUnit() {
		return tickUnit;
	}

	public void setInverse(boolean b) {
		inverse = b;
	}

	public boolean isInverse() {
		return inverse;
	}

	/**
	 * Maps H, M, d, m, s and y to Calendar fields, and any other letter, including an unset unit,
	 * to -1. Callers need to check for -1.
	 */
	public int getTickCalendarField() {
		switch (tickUnit) {
		case 'H':
			return Calendar.HOUR_OF_DAY;
		case 'M':
			return Calendar.MONTH;
		case 'd':
			return Calendar.DAY_OF_MONTH;
		case 'm':
			return Calendar.MINUTE;
		case 's':
			return Calendar.SECOND;
		case 'y':
			return Calendar.YEAR;
		default:
			return -1;
		}
	}

	public void setTickUnit(char tickUnit) {
		this.tickUnit = tickUnit;
	}

	public double getMinorTickDistance() {
		return minorTickDistance;
	}

	public void setMinorTickDistance(double minorTickDistance) {
		this.minorTickDistance = minorTickDistance;
	}

	public char getMinorTickUnit() {
		return minorTickUnit;
	}

	/**
	 * Same mapping for minorTickUnit. A new letter has to be added to both switches to work for
	 * both major and minor ticks.
	 */
	public int getMinorTickCalendarField() {
		switch (minorTickUnit) {
		case 'H':
			return Calendar.HOUR_OF_DAY;
		case 'M':
			return Calendar.MONTH;
		case 'd':
			return Calendar.DAY_OF_MONTH;
		case 'm':
			return Calendar.MINUTE;
		case 's':
			return Calendar.SECOND;
		case 'y':
			return Calendar.YEAR;
		default:
			return -1;
		}
	}

	public void setMinorTickUnit(char minorTickUnit) {
		this.minorTickUnit = minorTickUnit;
	}

	public int getNticks() {
		return nticks;
	}

	public void setNticks(int nticks) {
		this.nticks = nticks;
	}

	public int getMinorTicksPerTick() {
		return minorTicksPerTick;
	}

	public void setMinorTicksPerTick(int minorTicksPerTick) {
		this.minorTicksPerTick = minorTicksPerTick;
	}

	public boolean isLogarithmic() {
		return logarithmic;
	}

	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}
}
