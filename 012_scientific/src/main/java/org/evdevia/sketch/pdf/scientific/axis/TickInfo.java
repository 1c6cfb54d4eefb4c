package org.evdevia.sketch.pdf.scientific.axis;

import java.util.Calendar;

import org.evdevia.sketch.entities.geom.Point;

/**
 * The range of a date axis from one major tick to the next: where and at which value and date it
 * starts and ends. The end stays unset until the next tick closes the range.
 */
public class TickInfo {
	private final Point startPoint;
	private final double startValue;
	private final Calendar startDate;
	private Point endPoint;
	private double endValue;
	private Calendar endDate;

	public TickInfo(Point startPoint, double startValue, Calendar startDate) {
		this.startPoint = startPoint;
		this.startValue = startValue;
		this.startDate = startDate;
	}

	public Point getStartPoint() {
		return startPoint;
	}

	public double getStartValue() {
		return startValue;
	}

	public Calendar getStartDate() {
		return startDate;
	}

	public Point getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(Point endPoint) {
		this.endPoint = endPoint;
	}

	public double getEndValue() {
		return endValue;
	}

	public void setEndValue(double endValue) {
		this.endValue = endValue;
	}

	public void setEndDate(Calendar endDate) {
		this.endDate = endDate;
	}
}
