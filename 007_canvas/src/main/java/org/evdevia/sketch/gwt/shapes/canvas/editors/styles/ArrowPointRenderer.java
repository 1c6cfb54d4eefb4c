package org.evdevia.sketch.gwt.shapes.canvas.editors.styles;

import com.google.gwt.canvas.dom.client.Context2d;

import org.evdevia.gwt.extras.selection.ICanvasSelectionRenderer;
import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasArrowHelper;

/**
 * Draws one preview entry of an arrow-style drop-down on a canvas. Each call clears the canvas,
 * strokes a 2-pixel black horizontal line across it, and asks CanvasArrowHelper to draw the arrow
 * head named by the element at the left or right end.
 */
public class ArrowPointRenderer implements	ICanvasSelectionRenderer<String> {

	/**
	 * Fixed per renderer: picks which end of the line carries the arrow head and is passed on to
	 * the helper.
	 */
	private final boolean pointLeft;

	public ArrowPointRenderer(final boolean pointLeft) {
		this.pointLeft = pointLeft;
	}

	@Override
	public void draw(final Context2d ct, final double width,
			final double height, final String element, final boolean selected) {
		// For a 120 by 45 cell, the line runs from x 5 to 115 at y 22.5, and the head is scaled to
		// 20.5, which is half the height minus 2.
		final double x1 = 5;
		final double x2 = width - 5;
		final double y = height / 2;
		final double scale = y - 2;
		
		final IDashCanvasContext ctx = new DashCanvasContextImpl(ct);
		ctx.setStrokeStyle("#000000");
		ctx.setLineWidth(2);
		ctx.setLineJoin("miter");
		ctx.setMiterLimit(10);
		
		final JsPoint pt;
		if (pointLeft) {
			pt = JsPoint.newInstance(x1, y);
		} else {
			pt = JsPoint.newInstance(x2, y);
		}
		// The canvas is cleared before drawing, so a repaint does not overlay the previous entry.
		ctx.clearRect(0, 0, width, height);
		ctx.beginPath();
		ctx.moveTo(x1, y);
		ctx.lineTo(x2, y);
		ctx.stroke();
		CanvasArrowHelper.drawArrowPoint(ctx, pt, element, scale, pointLeft);
	}
}
