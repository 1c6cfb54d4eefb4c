package org.evdevia.sketch.gwt.entities.canvas.helpers;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Draws the point symbols of {@link org.evdevia.sketch.gwt.entities.voc.JsStyledPointTypes} with
 * the context's current stroke and fill.
 */
public abstract class CanvasStyledPointHelper {

	/**
	 * The symbol is centred on p and spans halfSize to each side. The "filled-" styles are filled
	 * before they are stroked; an unknown style draws nothing.
	 */
	public static void drawStyledPoint(IDashCanvasContext ctx, JsPoint p, String style, double halfSize) {
		if (style == null)
			return;
		final boolean filled = style.startsWith("filled-");
		final String shape = filled ? style.substring(7) : style;
		final double x = p.getX();
		final double y = p.getY();
		final double s = halfSize;
		ctx.beginPath();
		if ("plus".equals(shape)) {
			ctx.moveTo(x - s, y);
			ctx.lineTo(x + s, y);
			ctx.moveTo(x, y - s);
			ctx.lineTo(x, y + s);
		} else if ("cross".equals(shape)) {
			ctx.moveTo(x - s, y - s);
			ctx.lineTo(x + s, y + s);
			ctx.moveTo(x - s, y + s);
			ctx.lineTo(x + s, y - s);
		} else if ("star".equals(shape)) {
			for (int i = 0; i < 3; ++i) {
				final double a = i * Math.PI / 3 + Math.PI / 2;
				ctx.moveTo(x + s * Math.cos(a), y + s * Math.sin(a));
				ctx.lineTo(x - s * Math.cos(a), y - s * Math.sin(a));
			}
		} else if ("circle".equals(shape)) {
			ctx.arc(x, y, s, 0, 2 * Math.PI, false);
			ctx.closePath();
		} else if ("box".equals(shape)) {
			ctx.rect(x - s, y - s, 2 * s, 2 * s);
		} else if ("triangle".equals(shape)) {
			ctx.moveTo(x, y + s);
			ctx.lineTo(x - s * 0.866, y - s * 0.5);
			ctx.lineTo(x + s * 0.866, y - s * 0.5);
			ctx.closePath();
		} else {
			return;
		}
		if (filled)
			ctx.fill();
		ctx.stroke();
	}
}
