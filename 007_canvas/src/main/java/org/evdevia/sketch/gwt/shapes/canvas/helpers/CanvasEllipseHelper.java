/*
 * Appends to the context's current path a closed ellipse made of four cubic Bézier quarters,
 * centered at P1. The two vectors (Mxx,Mxy) and (Myx,Myy) are half-axes, so sheared or rotated
 * ellipses work as well. Calling beginPath and fill or stroke is left to the caller.
 */
package org.evdevia.sketch.gwt.shapes.canvas.helpers;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;

public abstract class CanvasEllipseHelper {

	/**
	 * Fraction of each half-axis vector at which the Bézier control points are placed.
	 */
	public final static double BETA = 0.5522847498307935;

	public static void drawEllipse(final IDashCanvasContext ctx, final JsEllipse jsEllipse) {
		// Starts at P1 + Mx; each curve below then moves a quarter turn, through P1+My, P1-Mx and
		// P1-My, and back.
		ctx.moveTo(jsEllipse.getP1().getX() + jsEllipse.getMxx(), jsEllipse.getP1().getY() + jsEllipse.getMxy());
		// Example: P1=(0,0), Mx=(10,0), My=(0,5) gives controls (10,2.76) and (5.52,5) and end
		// (0,5).
		ctx.bezierCurveTo(jsEllipse.getP1().getX() + jsEllipse.getMxx() + BETA * jsEllipse.getMyx(), jsEllipse.getP1().getY() + jsEllipse.getMxy() + BETA * jsEllipse.getMyy(),
				jsEllipse.getP1().getX() + BETA * jsEllipse.getMxx() + jsEllipse.getMyx(), jsEllipse.getP1().getY() + BETA * jsEllipse.getMxy() + jsEllipse.getMyy(), jsEllipse.getP1().getX() + jsEllipse.getMyx(),
				jsEllipse.getP1().getY() + jsEllipse.getMyy());
		// Second quarter, from P1+My to P1-Mx, with control points mirrored across the My axis.
		ctx.bezierCurveTo(jsEllipse.getP1().getX() - BETA * jsEllipse.getMxx() + jsEllipse.getMyx(), jsEllipse.getP1().getY() - BETA * jsEllipse.getMxy() + jsEllipse.getMyy(),
				jsEllipse.getP1().getX() - jsEllipse.getMxx() + BETA * jsEllipse.getMyx(), jsEllipse.getP1().getY() - jsEllipse.getMxy() + BETA * jsEllipse.getMyy(), jsEllipse.getP1().getX() - jsEllipse.getMxx(),
				jsEllipse.getP1().getY() - jsEllipse.getMxy());
		ctx.bezierCurveTo(jsEllipse.getP1().getX() - jsEllipse.getMxx() - BETA * jsEllipse.getMyx(), jsEllipse.getP1().getY() - jsEllipse.getMxy() - BETA * jsEllipse.getMyy(),
				jsEllipse.getP1().getX() - BETA * jsEllipse.getMxx() - jsEllipse.getMyx(), jsEllipse.getP1().getY() - BETA * jsEllipse.getMxy() - jsEllipse.getMyy(), jsEllipse.getP1().getX() - jsEllipse.getMyx(),
				jsEllipse.getP1().getY() - jsEllipse.getMyy());
		ctx.bezierCurveTo(jsEllipse.getP1().getX() + BETA * jsEllipse.getMxx() - jsEllipse.getMyx(), jsEllipse.getP1().getY() + BETA * jsEllipse.getMxy() - jsEllipse.getMyy(),
				jsEllipse.getP1().getX() + jsEllipse.getMxx() - BETA * jsEllipse.getMyx(), jsEllipse.getP1().getY() + jsEllipse.getMxy() - BETA * jsEllipse.getMyy(), jsEllipse.getP1().getX() + jsEllipse.getMxx(),
				jsEllipse.getP1().getY() + jsEllipse.getMxy());
		// Closes the subpath back at P1 + Mx so a stroke joins smoothly.
		ctx.closePath();
	}

}
