/*
 * Draws a horizontal arrowhead whose tip sits at a given point, in one of six named styles, on a
 * dashed-canvas context. The wings open to the right when pointLeft is true and to the left
 * otherwise, and scale sets their length. "slim" heads spread ±0.3·scale vertically, while "fat",
 * "single" and "double" spread ±0.5·scale. An unknown style strokes nothing.
 */
package org.evdevia.sketch.gwt.shapes.canvas.helpers;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

public abstract class CanvasArrowHelper {

	/**
	 * Example: pt=(100,50), scale=10, "solid-slim", pointLeft gives (110,53) → (100,50) →
	 * (110,47), closed into a triangle.
	 */
	public static void drawArrowPoint(final IDashCanvasContext ctx, final JsPoint pt, final String style, final double scale, final boolean pointLeft) {
		// Starts a new path so that only this head's subpaths are filled and stroked.
		ctx.beginPath();
		if ("solid-slim".equals(style)) {
			if (pointLeft) {
				ctx.moveTo(pt.getX() + scale, pt.getY() + 0.3 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() + scale, pt.getY() - 0.3 * scale);
				ctx.closePath();
			} else {
				ctx.moveTo(pt.getX() - scale, pt.getY() + 0.3 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() - 0.3 * scale);
				ctx.closePath();
			}
		} else if ("filled-slim".equals(style)) {
			if (pointLeft) {
				ctx.moveTo(pt.getX() + scale, pt.getY() + 0.3 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() + scale, pt.getY() - 0.3 * scale);
				ctx.closePath();
				ctx.fill();
			} else {
				ctx.moveTo(pt.getX() - scale, pt.getY() + 0.3 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() - 0.3 * scale);
				ctx.closePath();
				ctx.fill();
			}
		} else if ("single".equals(style)) {
			if (pointLeft) {
				ctx.moveTo(pt.getX() + scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() + scale, pt.getY() - 0.5 * scale);
			} else {
				ctx.moveTo(pt.getX() - scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() - 0.5 * scale);
			}
		} else if ("double".equals(style)) {
			if (pointLeft) {
				ctx.moveTo(pt.getX() + scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() + scale, pt.getY() - 0.5 * scale);
				ctx.moveTo(pt.getX() + 1.5 * scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX() + 0.5 * scale, pt.getY());
				ctx.lineTo(pt.getX() + 1.5 * scale, pt.getY() - 0.5 * scale);
			} else {
				// The first V is traced from the tip out to a wing and back to the tip, then out
				// to the other wing.
				ctx.moveTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() - 0.5 * scale);
				ctx.moveTo(pt.getX() - 1.5 * scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX() - 0.5 * scale, pt.getY());
				ctx.lineTo(pt.getX() - 1.5 * scale, pt.getY() - 0.5 * scale);
			}
		} else if ("solid-fat".equals(style)) {
			if (pointLeft) {
				ctx.moveTo(pt.getX() + scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() + scale, pt.getY() - 0.5 * scale);
				ctx.closePath();
			} else {
				ctx.moveTo(pt.getX() - scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() - 0.5 * scale);
				ctx.closePath();
			}
		} else if ("filled-fat".equals(style)) {
			if (pointLeft) {
				ctx.moveTo(pt.getX() + scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() + scale, pt.getY() - 0.5 * scale);
				ctx.closePath();
				ctx.fill();
			} else {
				ctx.moveTo(pt.getX() - scale, pt.getY() + 0.5 * scale);
				ctx.lineTo(pt.getX(), pt.getY());
				ctx.lineTo(pt.getX() - scale, pt.getY() - 0.5 * scale);
				ctx.closePath();
				ctx.fill();
			}
		} else
			return;
		ctx.stroke();
	}

}
