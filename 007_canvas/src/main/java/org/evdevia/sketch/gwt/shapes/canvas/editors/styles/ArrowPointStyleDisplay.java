/*
 * Draws one arrow point style as a small canvas swatch. It strokes a black horizontal line across
 * the canvas and then has CanvasArrowHelper draw the chosen arrow point at the left or right end
 * of that line. The style string is both the palette element and its id.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.styles;

import org.evdevia.sketch.gwt.entities.canvas.context.ICanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.editors.palettes.AbstrPaletteElementCanvasDisplay;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.shapes.canvas.helpers.CanvasArrowHelper;

public class ArrowPointStyleDisplay extends AbstrPaletteElementCanvasDisplay<String> {
	private static final int DEFAULT_WIDTH = 80;

	private static final int DEFAULT_HEIGHT = 21;

	private static final double DEFAULT_LINEWIDTH = 1.0d;

	/**
	 * Picks the end of the line that carries the arrow point, and is passed to the helper as the
	 * direction.
	 */
	private final boolean pointLeft;

	public ArrowPointStyleDisplay(boolean pointLeft) {
		this(null, pointLeft);
	}

	public ArrowPointStyleDisplay(String element, boolean pointLeft) {
		this(element, DEFAULT_WIDTH, DEFAULT_HEIGHT, pointLeft);
	}

	public ArrowPointStyleDisplay(String element, int width, int height, boolean pointLeft) {
		super(element, width, height);
		this.pointLeft = pointLeft;

		update();
	}

	protected void update() {
		int canvasHeight = canvas.getCanvas().getHeight();
		int canvasWidth = canvas.getCanvas().getWidth();

		double x1 = 5d;
		double x2 = canvasWidth - 5d;

		// With the default 80 by 21 canvas, y is 10.5 and scale is 8.5, so the line runs from x 5
		// to x 75 along the middle row.
		double y = canvasHeight / 2d;
		double scale = y - 2d;

		ICanvasContext ctx = canvas.getCanvas().getContext();
		ctx.setStrokeStyle("#000000");
		ctx.setLineWidth(DEFAULT_LINEWIDTH);
		ctx.setLineJoin("miter");
		ctx.setMiterLimit(10d);

		JsPoint pt;
		if (pointLeft) {
			pt = JsPoint.newInstance(x1, y);
		}
		else {
			pt = JsPoint.newInstance(x2, y);
		}

		// Clearing first means a repeated update, such as on attach, redraws the swatch instead of
		// painting over the old one.
		ctx.clearRect(0, 0, canvasWidth, canvasHeight);
		ctx.beginPath();
		ctx.moveTo(x1, y);
		ctx.lineTo(x2, y);
		ctx.stroke();

		CanvasArrowHelper.drawArrowPoint(ctx, pt, getElementId(), scale, pointLeft);
	}

	/**
	 * Returns the style string unchanged, so getElementId yields the style name that the palette
	 * uses as its map key.
	 */
	@Override
	protected String getIdOfElement(String e) {
		return e;
	}

}
