package org.evdevia.sketch.pdf.scientific.helpers;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 
 * Display range specification for dataset factories.
 * 
 */
public class DisplayRange {
    /**
     * originalMin and originalMax are stored beside min and max. No setter derives either pair
     * from the other.
     */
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
    /**
     * Null until setTimeZone is called.
     */
    private TimeZone timeZone;

    /**
     * Per the accessors' docs, true means min is larger than max. setMin and setMax neither derive
     * nor check this flag, so callers must keep it in step with the bounds.
     */
    private boolean inverse = false;

    /**
     * @return the originalMin
     */
    public double getOriginalMin() {
        return originalMin;
    }

    /**
     * @param originalMin
     *            the originalMin to set
     */
    public void setOriginalMin(double originalMin) {
        this.originalMin = originalMin;
    }

    /**
     * @return the originalMax
     */
    public double getOriginalMax() {
        return originalMax;
    }

    /**
     * @param originalMax
     *            the originalMax to set
     */
    public void setOriginalMax(double originalMax) {
        this.originalMax = originalMax;
    }

    /**
     * @return The minimum value to display.
     */
    public double getMin() {
        return this.min;
    }

    /**
     * @param min
     *            the minimum value to display
     */
    public void setMin(double min) {
        this.min = min;
    }

    /**
     * @return the maximum value to display
     */
    public double getMax() {
        return this.max;
    }

    /**
     * @param max
     *            last value to display
     */
    public void setMax(double max) {
        this.max = max;
    }

    /**
     * @return the difference between two successive ticks
     */
    public double getTickDistance() {
        return this.tickDistance;
    }

    /**
     * @param tickDistance
     *            sets the step between ticks
     */
    public void setTickDistance(double tickDistance) {
        this.tickDistance = tickDistance;
    }

    /**
     * @return the recommended number of digits to display
     */
    public int getPrecision() {
        return this.precision;
    }

    /**
     * @param precision
     *            the precision in digits
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * @return a calendar tick unit
     */
    public char getTickUnit() {
        return this.tickUnit;
    }

    /**
     * Indicate if this display range is displayed in inverse order (if the
     * range is going from a larger value min to a smaller value max).
     */
    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    /**
     * Indicate if this display range is displayed in inverse order (if the
     * range is going from a larger value min to a smaller value max).
     */
    public boolean isInverse() {
        return inverse;
    }

    /**
     * @return calendar field for ticks
     */
    public int getTickCalendarField() {
        switch (this.tickUnit) {
        case 's':
            return Calendar.SECOND;
        case 'm':
            return Calendar.MINUTE;
        case 'H':
            return Calendar.HOUR_OF_DAY;
        case 'd':
            return Calendar.DAY_OF_MONTH;
        case 'M':
            return Calendar.MONTH;
        case 'y':
            return Calendar.YEAR;
        default:
            return -1;
        }
    }

    /**
     * @param tickUnit
     *            the tickUnit to set
     */
    public void setTickUnit(char tickUnit) {
        this.tickUnit = tickUnit;
    }

    /**
     * @return the minorTickDistance
     */
    public double getMinorTickDistance() {
        return minorTickDistance;
    }

    /**
     * @param minorTickDistance
     *            the minorTickDistance to set
     */
    public void setMinorTickDistance(double minorTickDistance) {
        this.minorTickDistance = minorTickDistance;
    }

    /**
     * @return the minorTickUnit
     */
    public char getMinorTickUnit() {
        return minorTickUnit;
    }

    /**
     * @return the minor tick unit as a calendar field.
     */
    public int getMinorTickCalendarField() {
        // This uses the same char-to-field mapping as getTickCalendarField, and the two switches
        // must stay alike. An unknown or unset minorTickUnit yields -1.
        switch (minorTickUnit) {
        case 's':
            return Calendar.SECOND;
        case 'm':
            return Calendar.MINUTE;
        case 'H':
            return Calendar.HOUR_OF_DAY;
        case 'd':
            return Calendar.DAY_OF_MONTH;
        case 'M':
            return Calendar.MONTH;
        case 'y':
            return Calendar.YEAR;
        default:
            return -1;
        }
    }

    /**
     * @param minorTickUnit
     *            the minorTickUnit to set
     */
    public void setMinorTickUnit(char minorTickUnit) {
        this.minorTickUnit = minorTickUnit;
    }

    /**
     * @return the nticks
     */
    public int getNticks() {
        return nticks;
    }

    /**
     * @param nticks
     *            the nticks to set
     */
    public void setNticks(int nticks) {
        this.nticks = nticks;
    }

    /**
     * @return the number of minor ticks per major tick.
     */
    public int getMinorTicksPerTick() {
        return minorTicksPerTick;
    }

    /**
     * @param minorTicksPerTick
     *            the number of minor ticks per major tick.
     */
    public void setMinorTicksPerTick(int minorTicksPerTick) {
        this.minorTicksPerTick = minorTicksPerTick;
    }

    /**
     * @return Is this axis logarithmic or linear.
     */
    public boolean isLogarithmic() {
        return logarithmic;
    }

    /**
     * @param logarithmic
     *            the logarithmic to set
     */
    public void setLogarithmic(boolean logarithmic) {
        this.logarithmic = logarithmic;
    }

    /**
     * @return the timeZone
     */
    public TimeZone getTimeZone() {
        return timeZone;
    }

    /**
     * @param timeZone
     *            the timeZone to set
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
