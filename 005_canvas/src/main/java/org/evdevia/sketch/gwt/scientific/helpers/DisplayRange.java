package org.evdevia.sketch.gwt.scientific.helpers;

/**
 * A resolved axis range with its major and minor tick layout. min and max are the bounds of the
 * ticks, originalMin and originalMax those of the values shown. Time ranges carry the id of their
 * time zone and count their ticks in units of y(ears), M(onths), d(ays), H(ours), m(inutes) or
 * s(econds); numeric ranges have none.
 */
public class DisplayRange {
	private double originalMin;
	private double originalMax;
	private double min;
	private double max;
	private int nticks;
	private double tickDistance;
	private int precision;
	private char tickUnit;
	private double minorTickDistance;
	private int minorTicksPerTick;
	private char minorTickUnit;
	private boolean logarithmic;
	private String timeZoneId;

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

	public int getNticks() {
		return nticks;
	}

	public void setNticks(int nticks) {
		this.nticks = nticks;
	}

	public double getTickDistance() {
		return tickDistance;
	}

	public void setTickDistance(double tickDistance) {
		this.tickDistance = tickDistance;
	}

	/**
	 * The decimal digits of the tick labels.
	 */
	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public char getTickUnit() {
		return tickUnit;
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

	public int getMinorTicksPerTick() {
		return minorTicksPerTick;
	}

	public void setMinorTicksPerTick(int minorTicksPerTick) {
		this.minorTicksPerTick = minorTicksPerTick;
	}

	public char getMinorTickUnit() {
		return minorTickUnit;
	}

	public void setMinorTickUnit(char minorTickUnit) {
		this.minorTickUnit = minorTickUnit;
	}

	/**
	 * A logarithmic range holds the decimal logarithms of the values.
	 */
	public boolean isLogarithmic() {
		return logarithmic;
	}

	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}

	public String getTimeZoneId() {
		return timeZoneId;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}
}
