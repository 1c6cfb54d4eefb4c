/*
 * Models a circular arc by center, radius, two end angles in radians and a sweep direction, and
 * draws it into a PDF render context. fromThreePoints finds the circle through three points and
 * yields the arc from the first to the third point. The constructor shifts the angles by whole
 * turns so the sweep runs from angle1 to angle2 in the flagged direction, an order that
 * containsAngle and drawToCtx rely on.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.io.IOException;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AngularArc {
	private static final Logger log = LoggerFactory.getLogger(AngularArc.class);

	private final Point center;
	private final double r;
	private final double angle1;
	private final double angle2;
	private final boolean antiClockWise;

	/**
	 * Returns null for collinear points whose p1 and p3 lie more than precision apart. det, twice
	 * the triangle's signed area, is compared with a fixed 1e-8 that does not scale with the
	 * coordinates.
	 */
	public static final AngularArc fromThreePoints(Point p1, Point p2, Point p3, double precision) {
		double dx12 = p1.getX() - p2.getX();
		double dy12 = p1.getY() - p2.getY();

		double dx23 = p2.getX() - p3.getX();
		double dy23 = p2.getY() - p3.getY();

		double dx13 = p1.getX() - p3.getX();
		double dy13 = p1.getY() - p3.getY();

		double det = dy12 * dx23 - dy23 * dx12;

		Point center;
		double angle1, angle2, r;
		boolean antiClockWise;
		
		if (Math.abs(det) < 1e-8) {
			if (Math.hypot(dx13, dy13) < precision) {
				// collinear points with first and last point coinciding
				center = new Point(0.5*(p1.getX() + p2.getX()), 0.5*(p1.getY() + p2.getY()));
				angle1 = -Math.PI / 2;
				angle2 = 3 * Math.PI / 2;
				r = 0.5*Math.hypot(dx12, dy12);
				antiClockWise = false;
			}
			else {
				return null;
			}
		}
		else {
			// Circumcenter from the perpendicular-bisector equations with det as denominator;
			// angle1 is measured at p1 and angle2 at p3, while p2 only fixes the circle and,
			// through det's sign, the direction.
			double cx = (dy13 * dy12 * dy23 + (p1.getX() - p2.getX()) * (p1.getX() + p2.getX()) * dy23
					- (p2.getX() - p3.getX()) * (p2.getX() + p3.getX()) * dy12) / (-2 * det);
			double cy = (dx13 * dx12 * dx23 + (p1.getY() - p2.getY()) * (p1.getY() + p2.getY()) * dx23
					- (p2.getY() - p3.getY()) * (p2.getY() + p3.getY()) * dx12) / (2 * det);
	
			center = new Point(cx, cy);
			r = Math.hypot(p1.getX() - center.getX(), p1.getY() - center.getY());
			angle1 = Math.atan2(p1.getY() - center.getY(), p1.getX() - center.getX());
			angle2 = Math.atan2(p3.getY() - center.getY(), p3.getX() - center.getX());
			antiClockWise = det > 0;
		}
		if (log.isDebugEnabled()) {
			log.debug("fromArc: center=" + center.getX() + "," + center.getY() + ",r=" + r + ",angle1=" + angle1 + ",angle2=" + angle2 + ",anticlockwise=" + antiClockWise);
		}
		return new AngularArc(center, r, angle1, angle2, antiClockWise);
	}
	
	public AngularArc(Point center, double r, double angle1, double angle2, boolean antiClockWise) {
		super();
		this.center = center;
		this.r = r;
		// Shift one angle by multiples of 2 PI so that angle1 <= angle2 (angle1 >= angle2 if anti-clockwise)
		if (antiClockWise) {
			// The angle of larger magnitude is moved in 2π steps, otherwise the other one; a loop
			// does nothing once the order holds. Example: angle1 = 0.5, angle2 = 1.0 moves angle2
			// to about -5.28.
			if (Math.abs(angle1) > Math.abs(angle2)) {
				while (angle2 > angle1)
					angle1 += 2 * Math.PI;
			}
			else {
				while (angle2 > angle1)
					angle2 -= 2 * Math.PI;
			}
		}
		else {
			// Example: angle1 = π/2, angle2 = -π/4 moves angle1 to -3π/2, giving a 225° sweep up
			// to -π/4.
			if (Math.abs(angle1) > Math.abs(angle2)) {
				while (angle1 > angle2)
					angle1 -= 2 * Math.PI;
			}
			else {
				while (angle1 > angle2)
					angle2 += 2 * Math.PI;
			}
		}
		if (log.isDebugEnabled()) {
			log.debug("ctor: center=" + center.getX() + "," + center.getY() + ",r=" + r + ",angle1=" + angle1 + ",angle2=" + angle2 + ",anticlockwise=" + antiClockWise);
		}
		this.angle1 = angle1;
		this.angle2 = angle2;
		this.antiClockWise = antiClockWise;
	}
	
	/**
	 * Tests the angle as given and shifted one turn each way, so an atan2 result still matches
	 * when an end was moved outside [-π, π]; the ends count as inside. Example: for the arc -3π/2
	 * to -π/4, angle π fails directly but π - 2π lies inside.
	 */
	public boolean containsAngle(double angle) {
		if (log.isDebugEnabled()) {
			log.debug("containsAngle:angle=" + angle + ",angle1=" + angle1 + ",angle2=" + angle2);
		}
		if (antiClockWise) {
			if (angle >= angle2 && angle <= angle1)
				return true;
			if (angle + 2 * Math.PI >= angle2 && angle + 2 * Math.PI <= angle1)
				return true;
			if (angle - 2 * Math.PI >= angle2 && angle - 2 * Math.PI <= angle1)
				return true;
		}
		else {
			if (angle >= angle1 && angle <= angle2)
				return true;
			if (angle + 2 * Math.PI >= angle1 && angle + 2 * Math.PI <= angle2)
				return true;
			if (angle - 2 * Math.PI >= angle1 && angle - 2 * Math.PI <= angle2)
				return true;
		}
		return false;
	}
	
	public void drawToCtx(IPdfRenderContext ctx) throws IOException {
		// Pieces of at most a quarter turn each; equal end angles give zero pieces, and then
		// nothing is drawn, not even the moveTo.
		int nseg = (int)Math.ceil(Math.abs(angle2 - angle1) / (Math.PI / 2.0));
		if (nseg <= 0)
			return;
		double seg_alpha_2 = 0.5 * (angle2 - angle1) / nseg;
		// (1 - cos h)/sin h equals tan(h/2) for the half piece angle h, which is the usual cubic
		// handle length for a circular arc, and its sign follows the sweep. Full circle: 4 pieces,
		// beta ≈ 4/3 · 0.4142 ≈ 0.5523.
		double beta = (4.0/3.0) * (1 - Math.cos(seg_alpha_2)) / Math.sin(seg_alpha_2);

		double x0 = center.getX() + r * Math.cos(angle1);
		double y0 = center.getY() + r * Math.sin(angle1);
		
		ctx.moveTo(x0, y0);
		if (log.isDebugEnabled())
			log.debug("toBezierPoints: p0=" + x0 + "," + y0);
		
		double a = angle1;
		for (int i = 1; i <= nseg; ++i) {
			double x1 = x0 - r * beta * Math.sin(a);
			double y1 = y0 + r * beta * Math.cos(a);
			
			// Interpolated from both ends rather than stepped, so rounding cannot drift and the
			// last piece ends exactly at angle2.
			a = (i * angle2 + (nseg - i) * angle1) / nseg;
			
			double x3 = center.getX() + r * Math.cos(a);
			double y3 = center.getY() + r * Math.sin(a);
			
			double x2 = x3 + r * beta * Math.sin(a);
			double y2 = y3 - r * beta * Math.cos(a);
			
			if (log.isDebugEnabled())
				log.debug("toBezierPoints: p1=" + x1 +"," + y1 +",p2=" + x2 +"," + y2 +",p3=" + x3 +"," + y3);
			ctx.curveTo(x1, y1, x2, y2, x3, y3);
			x0 = x3;
			y0 = y3;
		}	
	}
	
	public Point getCenter() {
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
		return antiClockWise;
	}
}
