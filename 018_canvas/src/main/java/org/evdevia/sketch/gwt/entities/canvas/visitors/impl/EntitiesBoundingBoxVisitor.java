package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import java.util.Map;

import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Grows a box, in world coordinates, by the shapes visited.
 */
public class EntitiesBoundingBoxVisitor extends XFormAwareEntityVisitorSupport {
	private BoundingBox boundingBox = new BoundingBox();

	private Map<String, TextMetric> textMetricCache;

	public EntitiesBoundingBoxVisitor() {
		super(false);
	}

	public void reset() {
		boundingBox = new BoundingBox();
	}

	public BoundingBox getBoundingBox() {
		return boundingBox;
	}

	/**
	 * The layouts of the texts last drawn, by shape id; null when there are none.
	 */
	public Map<String, TextMetric> getTextMetricCache() {
		return textMetricCache;
	}

	public void setTextMetricCache(Map<String, TextMetric> textMetricCache) {
		this.textMetricCache = textMetricCache;
	}

	public void addPoint(JsPoint p) {
		addPoint(p.getX(), p.getY());
	}

	public void addPoint(double x, double y) {
		boundingBox.expandX(x);
		boundingBox.expandY(y);
	}

	/**
	 * Adds the end points of a cubic Bezier curve and the points where it turns in x or y.
	 */
	public void addBezier(double x0, double y0, double x1, double y1, double x2, double y2, double x3, double y3) {
		addPoint(x0, y0);
		addPoint(x3, y3);
		for (double t : extrema(x0, x1, x2, x3))
			boundingBox.expandX(bezier(x0, x1, x2, x3, t));
		for (double t : extrema(y0, y1, y2, y3))
			boundingBox.expandY(bezier(y0, y1, y2, y3, t));
	}

	private static double bezier(double a, double b, double c, double d, double t) {
		final double s = 1 - t;
		return s * s * s * a + 3 * s * s * t * b + 3 * s * t * t * c + t * t * t * d;
	}

	/**
	 * The parameters in (0,1) where the derivative of one coordinate is zero.
	 */
	private static double[] extrema(double a, double b, double c, double d) {
		// derivative / 3 = qa t^2 + qb t + qc
		final double qa = -a + 3 * b - 3 * c + d;
		final double qb = 2 * (a - 2 * b + c);
		final double qc = b - a;
		double[] roots;
		if (Math.abs(qa) < 1E-12) {
			roots = Math.abs(qb) < 1E-12 ? new double[0] : new double[] { -qc / qb };
		} else {
			final double disc = qb * qb - 4 * qa * qc;
			if (disc < 0)
				return new double[0];
			final double sq = Math.sqrt(disc);
			roots = new double[] { (-qb + sq) / (2 * qa), (-qb - sq) / (2 * qa) };
		}
		int n = 0;
		for (double t : roots)
			if (t > 0 && t < 1)
				roots[n++] = t;
		final double[] ret = new double[n];
		System.arraycopy(roots, 0, ret, 0, n);
		return ret;
	}
}
