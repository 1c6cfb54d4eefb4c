package org.evdevia.sketch.gwt.entities.canvas.helpers;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * A circular arc as the canvas draws it: from angle1 to angle2 around center, with increasing
 * angles unless anticlockwise is set.
 */
public class CanvasArc {
	private final JsPoint center;

	private final double r;

	private final double angle1;

	private final double angle2;

	private final boolean anticlockwise;

	public CanvasArc(JsPoint center, double r, double angle1, double angle2, boolean anticlockwise) {
		this.center = center;
		this.r = r;
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.anticlockwise = anticlockwise;
	}

	public JsPoint getCenter() {
		return center;
	}

	public double getR() {
		return r;
	}

	public double getAngle1() {
		return angle1;
	}

	public double getAngle2() {
		return angle2;
	}

	public boolean isAntiClockWise() {
		return anticlockwise;
	}

	/**
	 * The signed angle swept from angle1 to angle2, as the canvas draws it; a sweep of 2 pi or more
	 * is a full circle.
	 */
	private double getSweep() {
		double sweep = anticlockwise ? angle1 - angle2 : angle2 - angle1;
		if (sweep < 2 * Math.PI)
			sweep = normalize(sweep);
		else
			sweep = 2 * Math.PI;
		return anticlockwise ? -sweep : sweep;
	}

	private static double normalize(double a) {
		a = a % (2 * Math.PI);
		return a < 0 ? a + 2 * Math.PI : a;
	}

	/**
	 * True if the direction given by angle lies on the arc.
	 */
	public boolean containsAngle(double angle) {
		final double sweep = getSweep();
		if (Math.abs(sweep) >= 2 * Math.PI)
			return true;
		final double d = anticlockwise ? normalize(angle1 - angle) : normalize(angle - angle1);
		return d <= Math.abs(sweep);
	}

	/**
	 * The arc as cubic Bezier segments of at most a quarter circle each: the start point, then
	 * control, control and end point of each segment. Null for a radius of zero.
	 */
	public JsArray<JsPoint> toBezierPoints() {
		if (!(r > 0))
			return null;
		final double sweep = getSweep();
		final int n = Math.max(1, (int) Math.ceil(Math.abs(sweep) / (0.5 * Math.PI) - 1E-9));
		final double step = sweep / n;
		final double k = 4.0 / 3.0 * Math.tan(step / 4.0) * r;
		final JsArray<JsPoint> ret = JavaScriptObject.createArray().cast();
		double a = angle1;
		ret.push(pointAt(a, 0, 0));
		for (int i = 0; i < n; ++i) {
			final double b = a + step;
			ret.push(pointAt(a, -k * Math.sin(a), k * Math.cos(a)));
			ret.push(pointAt(b, k * Math.sin(b), -k * Math.cos(b)));
			ret.push(pointAt(b, 0, 0));
			a = b;
		}
		return ret;
	}

	private JsPoint pointAt(double a, double dx, double dy) {
		return JsPoint.newInstance(center.getX() + r * Math.cos(a) + dx, center.getY() + r * Math.sin(a) + dy);
	}
}
