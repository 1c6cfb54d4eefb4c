package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import java.util.Map;

import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Measures how far the shapes visited are from a reference point in world coordinates; the
 * smallest distance wins. Points inside a filled shape have distance 0, found by the winding
 * number of its outline.
 */
public class EntitiesDistanceVisitor extends XFormAwareEntityVisitorSupport {
	/**
	 * Number of straight pieces a Bezier curve is measured as.
	 */
	private static final int BEZIER_STEPS = 16;

	private double refX;

	private double refY;

	private double precision = 0.01;

	private double distance = Double.POSITIVE_INFINITY;

	private Map<String, TextMetric> textMetricCache;

	public EntitiesDistanceVisitor() {
		super(false);
	}

	/**
	 * Starts a new measurement from (refX, refY); precision is the tolerance of curve geometry.
	 */
	public void reset(double refX, double refY, double precision) {
		this.refX = refX;
		this.refY = refY;
		this.precision = precision;
		this.distance = Double.POSITIVE_INFINITY;
	}

	public double getRefX() {
		return refX;
	}

	public double getRefY() {
		return refY;
	}

	public double getPrecision() {
		return precision;
	}

	/**
	 * The smallest distance accumulated since the last reset.
	 */
	public double getDistance() {
		return distance;
	}

	public void accumulate(double d) {
		if (d < distance)
			distance = d;
	}

	public Map<String, TextMetric> getTextMetricCache() {
		return textMetricCache;
	}

	public void setTextMetricCache(Map<String, TextMetric> textMetricCache) {
		this.textMetricCache = textMetricCache;
	}

	public double pointDistance(JsPoint p) {
		return Math.hypot(p.getX() - refX, p.getY() - refY);
	}

	public double lineDistance(JsPoint a, JsPoint b) {
		return segmentDistance(a.getX(), a.getY(), b.getX(), b.getY());
	}

	private double segmentDistance(double ax, double ay, double bx, double by) {
		final double dx = bx - ax;
		final double dy = by - ay;
		final double l2 = dx * dx + dy * dy;
		double t = l2 == 0 ? 0 : ((refX - ax) * dx + (refY - ay) * dy) / l2;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(ax + t * dx - refX, ay + t * dy - refY);
	}

	public double bezierDistance(double x0, double y0, double x1, double y1, double x2, double y2, double x3,
			double y3) {
		double d = Double.POSITIVE_INFINITY;
		double px = x0;
		double py = y0;
		for (int i = 1; i <= BEZIER_STEPS; ++i) {
			final double t = (double) i / BEZIER_STEPS;
			final double qx = bezier(x0, x1, x2, x3, t);
			final double qy = bezier(y0, y1, y2, y3, t);
			d = Math.min(d, segmentDistance(px, py, qx, qy));
			px = qx;
			py = qy;
		}
		return d;
	}

	/**
	 * The part of the winding number around the reference point that the edge from a to b adds:
	 * +1 crossing upwards with the point on its left, -1 crossing downwards with the point on its
	 * right, else 0.
	 */
	public double lineWinding(JsPoint a, JsPoint b) {
		return segmentWinding(a.getX(), a.getY(), b.getX(), b.getY());
	}

	private double segmentWinding(double ax, double ay, double bx, double by) {
		final double side = (bx - ax) * (refY - ay) - (refX - ax) * (by - ay);
		if (ay <= refY && by > refY && side > 0)
			return 1;
		if (by <= refY && ay > refY && side < 0)
			return -1;
		return 0;
	}

	public double bezierWinding(double x0, double y0, double x1, double y1, double x2, double y2, double x3,
			double y3) {
		double w = 0;
		double px = x0;
		double py = y0;
		for (int i = 1; i <= BEZIER_STEPS; ++i) {
			final double t = (double) i / BEZIER_STEPS;
			final double qx = bezier(x0, x1, x2, x3, t);
			final double qy = bezier(y0, y1, y2, y3, t);
			w += segmentWinding(px, py, qx, qy);
			px = qx;
			py = qy;
		}
		return w;
	}

	private static double bezier(double a, double b, double c, double d, double t) {
		final double s = 1 - t;
		return s * s * s * a + 3 * s * s * t * b + 3 * s * t * t * c + t * t * t * d;
	}

	/**
	 * Accumulates the distance to the rectangle with corners p1 and p2 in shape coordinates; a
	 * filled rectangle has distance 0 inside.
	 */
	public void rectDistance(JsPoint p1, JsPoint p2, boolean filled) {
		final JsPoint a = xf(p1);
		final JsPoint b = xf(p2.getX(), p1.getY());
		final JsPoint c = xf(p2);
		final JsPoint d = xf(p1.getX(), p2.getY());
		if (filled && lineWinding(a, b) + lineWinding(b, c) + lineWinding(c, d) + lineWinding(d, a) != 0) {
			accumulate(0);
			return;
		}
		accumulate(lineDistance(a, b));
		accumulate(lineDistance(b, c));
		accumulate(lineDistance(c, d));
		accumulate(lineDistance(d, a));
	}
}
