/*
 * Draws small point markers onto a PDF render context. Each symbol is built as a path around the
 * given point, with scale acting as its half-width or radius. The outline symbols are always
 * stroked, while the filled symbols are either filled and stroked or only stroked, depending on
 * doFill. The drawing method wraps all its work in save and restore, so the round line join and
 * butt cap it sets do not carry over to the caller's later drawing.
 */
package org.evdevia.sketch.pdf.entities.helpers;

import java.io.IOException;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;

public abstract class StyledPointDrawHelper {
	/**
	 * Fixed factors reused below: sqrt(3)/2 places the triangle corners, and 1/sqrt(2) places the
	 * 45-degree arm ends at a distance of scale from the centre.
	 */
	private static double M_SQRT3 = 1.73205080756887729352; /* sqrt(3) */
	private static double M_SQRT1_2 = 0.707106781186547524401; /* 1/sqrt(2) */

	/**
	 * Draw a small symbol of scale <code>scale</code> at a point on the canvas, filling the filled symbols.
	 */
	public static void drawStyledPoint(IPdfRenderContext ctx, Point point, PointSymbol style, double scale) throws IOException {
		// Delegates with doFill set to true, so filled symbols get both a fill and an outline.
		drawStyledPoint(ctx, point, style, scale, true);
	}

	/**
	 * Draw a small symbol of scale <code>scale</code> at a point on the canvas. Filled symbols are filled only
	 * if <code>doFill</code> is set, otherwise they are just stroked.
	 */
	public static void drawStyledPoint(IPdfRenderContext ctx, Point point, PointSymbol style, double scale, boolean doFill) throws IOException {
		// Saving first lets the single restore after the switch undo the join and cap changes made
		// here; every case, including default, breaks out to that restore.
		ctx.save();
		ctx.setLineJoin(LineJoinStyle.ROUND);
		ctx.setLineCap(LineCapStyle.BUTT);
		switch (style) {
			case PLUS:
				ctx.moveTo(point.getX() - scale, point.getY());
				ctx.lineTo(point.getX() + scale, point.getY());
				ctx.moveTo(point.getX(), point.getY() - scale);
				ctx.lineTo(point.getX(), point.getY() + scale);
				ctx.closePath();
				ctx.stroke();
				break;
			case CROSS:
				// Each diagonal arm end is offset by scale/sqrt(2) on both axes, so it lies at a
				// distance of scale from the centre, the same reach as the PLUS arms; for example,
				// scale 4 puts the ends at offsets of about ±2.83.
				ctx.moveTo(point.getX() - scale * M_SQRT1_2, point.getY()
						- scale * M_SQRT1_2);
				ctx.lineTo(point.getX() + scale * M_SQRT1_2, point.getY()
						+ scale * M_SQRT1_2);
				ctx.moveTo(point.getX() + scale * M_SQRT1_2, point.getY()
						- scale * M_SQRT1_2);
				ctx.lineTo(point.getX() - scale * M_SQRT1_2, point.getY()
						+ scale * M_SQRT1_2);
				ctx.closePath();
				ctx.stroke();
				break;
			// Combines the PLUS and CROSS strokes into one path of four separate subpaths crossing
			// at the centre, which gives eight arms of equal length.
			case STAR:
				ctx.moveTo(point.getX() - scale, point.getY());
				ctx.lineTo(point.getX() + scale, point.getY());
				ctx.moveTo(point.getX(), point.getY() - scale);
				ctx.lineTo(point.getX(), point.getY() + scale);
				ctx.moveTo(point.getX() - scale * M_SQRT1_2, point.getY()
						- scale * M_SQRT1_2);
				ctx.lineTo(point.getX() + scale * M_SQRT1_2, point.getY()
						+ scale * M_SQRT1_2);
				ctx.moveTo(point.getX() + scale * M_SQRT1_2, point.getY()
						- scale * M_SQRT1_2);
				ctx.lineTo(point.getX() - scale * M_SQRT1_2, point.getY()
						+ scale * M_SQRT1_2);
				ctx.closePath();
				ctx.stroke();
				break;
			case CIRCLE:
				// The arc runs from -pi/2 to 3pi/2, a full 2pi turn, so it traces a complete
				// circle of radius scale around the point.
				new AngularArc(point, scale, -0.5 * Math.PI, 1.5 * Math.PI, false)
						.drawToCtx(ctx);
				ctx.lineTo(point.getX(), point.getY());
				ctx.stroke();
				break;
			case BOX:
				ctx.moveTo(point.getX(), point.getY());
				ctx.lineTo(point.getX(), point.getY() - scale);
				ctx.lineTo(point.getX() + scale, point.getY() - scale);
				ctx.lineTo(point.getX() + scale, point.getY() + scale);
				ctx.lineTo(point.getX() - scale, point.getY() + scale);
				ctx.lineTo(point.getX() - scale, point.getY() - scale);
				ctx.lineTo(point.getX(), point.getY() - scale);
				ctx.closePath();
				ctx.stroke();
				break;
			// The corners lie on a circle of radius scale, 120 degrees apart, at (0,-scale) and
			// (±sqrt(3)/2·scale, scale/2); for example, scale 2 gives (0,-2), (1.73,1) and
			// (-1.73,1).
			case TRIANGLE:
				ctx.moveTo(point.getX(), point.getY());
				ctx.lineTo(point.getX(), point.getY() - scale);
				ctx.lineTo(point.getX() + M_SQRT3 * scale * 0.5, point.getY()
						+ scale * 0.5);
				ctx.lineTo(point.getX() - M_SQRT3 * scale * 0.5, point.getY()
						+ scale * 0.5);
				ctx.lineTo(point.getX(), point.getY() - scale);
				ctx.closePath();
				ctx.stroke();
				break;
			case FILLED_PLUS:
				// Twelve corners outline a plus whose bars are 0.4·scale thick (from -0.2·scale to
				// +0.2·scale) and reach scale from the centre in each direction, forming one
				// closed outline for the non-zero winding fill.
				ctx.moveTo(point.getX() - scale * 0.2, point.getY() - scale);
				ctx.lineTo(point.getX() + scale * 0.2, point.getY() - scale);
				ctx.lineTo(point.getX() + scale * 0.2, point.getY() - scale * 0.2);
				ctx.lineTo(point.getX() + scale, point.getY() - scale * 0.2);
				ctx.lineTo(point.getX() + scale, point.getY() + scale * 0.2);
				ctx.lineTo(point.getX() + scale * 0.2, point.getY() + scale * 0.2);
				ctx.lineTo(point.getX() + scale * 0.2, point.getY() + scale);
				ctx.lineTo(point.getX() - scale * 0.2, point.getY() + scale);
				ctx.lineTo(point.getX() - scale * 0.2, point.getY() + scale * 0.2);
				ctx.lineTo(point.getX() - scale, point.getY() + scale * 0.2);
				ctx.lineTo(point.getX() - scale, point.getY() - scale * 0.2);
				ctx.lineTo(point.getX() - scale * 0.2, point.getY() - scale * 0.2);
				ctx.closePath();
				// With doFill false, the same outline is only stroked, which gives a hollow
				// version of the symbol; the other filled cases below follow the same rule.
				if (doFill)
					ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
				else
					ctx.stroke();
				break;
			case FILLED_CROSS:
				// Twelve corners outline an X: each arm ends between the points at 0.75·scale and
				// scale, and the inner notches sit 0.25·scale from the centre on each axis.
				ctx.moveTo(point.getX(), point.getY() - scale * 0.25);
				ctx.lineTo(point.getX() + scale * 0.75, point.getY() - scale);
				ctx.lineTo(point.getX() + scale, point.getY() - scale * 0.75);
				ctx.lineTo(point.getX() + scale * 0.25, point.getY());
				ctx.lineTo(point.getX() + scale, point.getY() + scale * 0.75);
				ctx.lineTo(point.getX() + scale * 0.75, point.getY() + scale);
				ctx.lineTo(point.getX(), point.getY() + scale * 0.25);
				ctx.lineTo(point.getX() - scale * 0.75, point.getY() + scale);
				ctx.lineTo(point.getX() - scale, point.getY() + scale * 0.75);
				ctx.lineTo(point.getX() - scale * 0.25, point.getY());
				ctx.lineTo(point.getX() - scale, point.getY() - scale * 0.75);
				ctx.lineTo(point.getX() - scale * 0.75, point.getY() - scale);
				ctx.closePath();
				if (doFill)
					ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
				else
					ctx.stroke();
				break;
			case FILLED_STAR:
				// Outer points at radius scale alternate with inner points at radius 0.2·scale
				// every 0.2·pi (36 degrees), using x = sin(angle) and y = -cos(angle), so angle 0
				// is (0,-scale); the five outer and five inner points make a five-pointed star.
				ctx.moveTo(point.getX(), point.getY() - scale);
				ctx.lineTo(point.getX() + 0.2 * scale
						* Math.sin(0.2 * Math.PI), point.getY() - 0.2 * scale
						* Math.cos(0.2 * Math.PI));
				ctx.lineTo(point.getX() + scale * Math.sin(0.4 * Math.PI),
						point.getY() - scale * Math.cos(0.4 * Math.PI));
				ctx.lineTo(point.getX() + 0.2 * scale
						* Math.sin(0.6 * Math.PI), point.getY() - 0.2 * scale
						* Math.cos(0.6 * Math.PI));
				ctx.lineTo(point.getX() + scale * Math.sin(0.8 * Math.PI),
						point.getY() - scale * Math.cos(0.8 * Math.PI));
				ctx.lineTo(point.getX() + 0.2 * scale
						* Math.sin(1.0 * Math.PI), point.getY() - 0.2 * scale
						* Math.cos(1.0 * Math.PI));
				ctx.lineTo(point.getX() + scale * Math.sin(1.2 * Math.PI),
						point.getY() - scale * Math.cos(1.2 * Math.PI));
				ctx.lineTo(point.getX() + 0.2 * scale
						* Math.sin(1.4 * Math.PI), point.getY() - 0.2 * scale
						* Math.cos(1.4 * Math.PI));
				ctx.lineTo(point.getX() + scale * Math.sin(1.6 * Math.PI),
						point.getY() - scale * Math.cos(1.6 * Math.PI));
				ctx.lineTo(point.getX() + 0.2 * scale
						* Math.sin(1.8 * Math.PI), point.getY() - 0.2 * scale
						* Math.cos(1.8 * Math.PI));
				ctx.closePath();
				if (doFill)
					ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
				else
					ctx.stroke();
				break;
			case FILLED_CIRCLE:
				// The same full-circle arc as CIRCLE, closed only by the fill or stroke call that
				// follows.
				new AngularArc(point, scale, -0.5 * Math.PI, 1.5 * Math.PI, false)
						.drawToCtx(ctx);
				if (doFill)
					ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
				else
					ctx.stroke();
				break;
			case FILLED_BOX:
				// Four corners at (±scale, ±scale) make a square of side 2·scale centred on the
				// point.
				ctx.moveTo(point.getX() + scale, point.getY() - scale);
				ctx.lineTo(point.getX() + scale, point.getY() + scale);
				ctx.lineTo(point.getX() - scale, point.getY() + scale);
				ctx.lineTo(point.getX() - scale, point.getY() - scale);
				ctx.closePath();
				if (doFill)
					ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
				else
					ctx.stroke();
				break;
			case FILLED_TRIANGLE:
				// The same three corners as TRIANGLE, drawn as one closed triangle so that it can
				// be filled.
				ctx.moveTo(point.getX(), point.getY() - scale);
				ctx.lineTo(point.getX() + M_SQRT3 * scale * 0.5, point.getY()
						+ scale * 0.5);
				ctx.lineTo(point.getX() - M_SQRT3 * scale * 0.5, point.getY()
						+ scale * 0.5);
				ctx.closePath();
				if (doFill)
					ctx.fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
				else
					ctx.stroke();
				break;
			default:
				break;
		}
		// Puts back the join, the cap and the rest of the graphics state saved at the start.
		ctx.restore();
	}
}
