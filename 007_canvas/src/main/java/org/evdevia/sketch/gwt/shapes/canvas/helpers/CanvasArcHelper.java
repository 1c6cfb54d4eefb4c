/*
 * Turns a three-point arc (start, a point on the arc, end) into the center, radius, start and end
 * angles and direction that a canvas arc call takes. The single static method finds the circle
 * through the three points and reads the angles of the start and end points from its center.
 * Collinear points give a full circle only when start and end coincide, and otherwise give null.
 */
package org.evdevia.sketch.gwt.shapes.canvas.helpers;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.helpers.CanvasArc;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;

public abstract class CanvasArcHelper {

	private static final JsLog log = LogEngine.getLog("CanvasArcHelper");

	/**
	 * precision is the distance below which p1 and p3 count as the same point; the result is null
	 * when the points are collinear and p1 and p3 differ.
	 */
	public static CanvasArc fromArc(final JsArc arc, final double precision) {
		final double dx12 = arc.getP1().getX() - arc.getP2().getX();
		final double dy12 = arc.getP1().getY() - arc.getP2().getY();
		final double dx23 = arc.getP2().getX() - arc.getP3().getX();
		final double dy23 = arc.getP2().getY() - arc.getP3().getY();
		final double dx13 = arc.getP1().getX() - arc.getP3().getX();
		final double dy13 = arc.getP1().getY() - arc.getP3().getY();

		// Cross product of p1-p2 and p2-p3: near zero means collinear. For p1=(0,0), p2=(1,1),
		// p3=(2,0) it is (-1)(-1)-(1)(-1)=2.
		final double det = dy12 * dx23 - dy23 * dx12;
		final JsPoint center;
		final double r;
		final double angle1;
		final double angle2;
		final boolean anticlockwise;
		if (Math.abs(det) < 1.0e-8) {

			// collinear points: only a full circle with p1 == p3 and p2 opposite is accepted
			if (Math.hypot(dx13, dy13) < precision) {
				// p2 is taken as diametrically opposite p1, so the center is their midpoint, and
				// -π/2 to 3π/2 spans the whole 2π.
				center = JsPoint.newInstance(0.5 * (arc.getP1().getX() + arc.getP2().getX()), 0.5 * (arc.getP1().getY() + arc.getP2().getY()));
				angle1 = -0.5 * Math.PI;
				angle2 = 1.5 * Math.PI;
				r = 0.5 * Math.hypot(dx12, dy12);
				anticlockwise = false;
			} else
				return null;
		} else {
			// Differences of squares, x1²-x2² and so on, written in factored form.
			final double x1sqr = (arc.getP1().getX() - arc.getP2().getX()) * (arc.getP1().getX() + arc.getP2().getX());
			final double y1sqr = (arc.getP1().getY() - arc.getP2().getY()) * (arc.getP1().getY() + arc.getP2().getY());
			final double x2sqr = (arc.getP2().getX() - arc.getP3().getX()) * (arc.getP2().getX() + arc.getP3().getX());
			final double y2sqr = (arc.getP2().getY() - arc.getP3().getY()) * (arc.getP2().getY() + arc.getP3().getY());

			// Circumcenter; for the example above this gives (1,0) and r=1, with angle1=π and
			// angle2=0.
			center = JsPoint.newInstance((dy13 * dy12 * dy23 + x1sqr * dy23 - x2sqr * dy12) / (-2 * det), (dx13 * dx12 * dx23 + y1sqr * dx23 - y2sqr * dx12) / (2 * det));
			r = Math.hypot(arc.getP1().getX() - center.getX(), arc.getP1().getY() - center.getY());

			angle1 = Math.atan2(arc.getP1().getY() - center.getY(), arc.getP1().getX() - center.getX());
			angle2 = Math.atan2(arc.getP3().getY() - center.getY(), arc.getP3().getX() - center.getX());
			// With det=2 the arc runs anticlockwise from π down to 0 and passes π/2, which is
			// p2=(1,1) in y-down canvas coordinates.
			anticlockwise = det > 0;
		}
		// The guard avoids building the message string when debug output is off.
		if (log.isDebugEnabled())
			log.debug("fromArc: center=" + center.getX() + "," + center.getY() + ",r=" + r + ",angle1=" + angle1 + ",angle2=" + angle2 + ",anticlockwise=" + anticlockwise);
		return new CanvasArc(center, r, angle1, angle2, anticlockwise);
	}

}
