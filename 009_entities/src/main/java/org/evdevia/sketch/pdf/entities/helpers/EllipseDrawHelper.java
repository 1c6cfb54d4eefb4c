package org.evdevia.sketch.pdf.entities.helpers;

import java.io.IOException;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;

/**
 * Helper used for drawing various sorts of ellipses and circles
 */
public abstract class EllipseDrawHelper {
	/**
	 * 4/3*(sqrt(2)-1), the control-point distance at which a cubic Bezier best follows a quarter
	 * of a unit circle; the generator vectors scale it.
	 */
	private static final double BETA = 0.5522847498307935;

	/**
	 * Draws an ellipse as four Bezier curves, each spanning a quarter of the ellipse.
	 * <p>
	 * If the center of the ellipse is <code>(x,y)</code>, the two generator vectors are <code>(a,b)</code> and
	 * <code>(g,h)</code>. The first anchor point is at <code>(x+a,y+b)</code> and the first control point at
	 * <code>(x+a+BETA*g, y+b+BETA*h)</code>. <code>(x+g,y+h)</code> is the second anchor point,
	 * <code>(x-a,y-b)</code> the third one, and so on.
	 */
	public static void drawEllipse(IPdfRenderContext ctx, Point p, double mxx,
			double mxy, double myx, double myy) throws IOException {
		// Anchors run a, g, -a, -g around the center, so each curve ends where the next begins and
		// one moveTo is enough.
		ctx.moveTo(p.getX() + mxx, p.getY() + mxy);
		ctx.curveTo(p.getX() + mxx + BETA * myx, p.getY() + mxy + BETA * myy, p
				.getX()
				+ BETA * mxx + myx, p.getY() + BETA * mxy + myy, p.getX() + myx, p
				.getY()
				+ myy);
		ctx
				.curveTo(p.getX() - BETA * mxx + myx, p.getY() - BETA * mxy + myy,
						p.getX() - mxx + BETA * myx, p.getY() - mxy + BETA * myy,
						p.getX() - mxx, p.getY() - mxy);
		ctx.curveTo(p.getX() - mxx - BETA * myx, p.getY() - mxy - BETA * myy, p
				.getX()
				- BETA * mxx - myx, p.getY() - BETA * mxy - myy, p.getX() - myx, p
				.getY()
				- myy);
		ctx.curveTo(p.getX() + BETA * mxx - myx, p.getY() + BETA * mxy - myy, p
				.getX()
				+ mxx - BETA * myx, p.getY() + mxy - BETA * myy, p.getX() + mxx, p
				.getY()
				+ mxy);
		ctx.closePath();
	}

}
