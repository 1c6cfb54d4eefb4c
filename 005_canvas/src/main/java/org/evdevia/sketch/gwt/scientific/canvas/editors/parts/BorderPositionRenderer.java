/*
 * Draws the icon for one border-position preset: a square preview made of four outer edges plus
 * one horizontal and one vertical line through the middle, as in a two-by-two block of cells. Each
 * case of draw first picks a pen with setInvisible or setVisible and then strokes the lines that
 * pen covers. The lines of the preset come out solid black and two pixels wide, and the rest come
 * out grey, dotted and one pixel wide. The Integer element is one of the CellBorderSelector
 * position codes.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.canvas.dom.client.Context2d;

import org.evdevia.gwt.extras.selection.ICanvasSelectionRenderer;
import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;

public class BorderPositionRenderer implements ICanvasSelectionRenderer<Integer> {
	/**
	 * Dash lengths for lines outside the preset: two units drawn, then two skipped.
	 */
	private static final double[] DOTTED = new double[] { 2, 2 };
	/**
	 * Inset of every line from the canvas edge, so a two-pixel line centred at 1.5 covers 0.5 to
	 * 2.5 and stays inside the canvas; with width 22 the right border sits at x = 20.5.
	 */
	private static final double MARGIN = 1.5;

	public BorderPositionRenderer() {
	}

	@Override
	public void draw(Context2d canvas, double width, double height, Integer element, boolean selected) {
		// A null element leaves the canvas as it was, without even clearing it.
		if (element == null)
			return;
		// Wraps the GWT context so dash patterns can be set; all drawing below goes through this
		// wrapper.
		final DashCanvasContextImpl ctx = new DashCanvasContextImpl(canvas);
		ctx.save();
		ctx.setLineWidth(2);
		ctx.setFillStyle("rgb(0,0,0)");
		// Clears the whole cell so the icon is not drawn over a previous one; a value that matches
		// no case ends with just this blank cell.
		ctx.clearRect(0, 0, width, height);
		try {
			// The pen is state on the context, so each setVisible or setInvisible call applies to
			// every stroke after it until the next such call; moving a draw call across one of
			// them changes how that line looks.
			switch (element) {
			case CellBorderSelector.POS_NO_BORDERS:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_ALL_BORDERS:
				setVisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_OUTER_BORDERS:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				setVisible(ctx);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_INNER_BORDERS:
				setVisible(ctx);
				drawInnerBorders(ctx, width, height);
				setInvisible(ctx);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_LEFT_BORDER:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				setVisible(ctx);
				drawLeftBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_RIGHT_BORDER:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawLeftBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				setVisible(ctx);
				drawRightBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_TOP_BORDER:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				setVisible(ctx);
				drawTopBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_BOTTOM_BORDER:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawTopBorder(ctx, width, height);
				setVisible(ctx);
				drawBottomBorder(ctx, width, height);
				break;
			// Top, bottom and middle horizontal lines are solid; left, right and middle vertical
			// lines are dotted.
			case CellBorderSelector.POS_ALL_H_BORDERS:
				setInvisible(ctx);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawInnerVBorders(ctx, width, height);
				setVisible(ctx);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				drawInnerHBorders(ctx, width, height);
				break;
			case CellBorderSelector.POS_ALL_V_BORDERS:
				setInvisible(ctx);
				drawInnerHBorders(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				setVisible(ctx);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawInnerVBorders(ctx, width, height);
				break;
			// Only top and bottom are solid, and both middle lines are dotted, unlike
			// POS_ALL_H_BORDERS.
			case CellBorderSelector.POS_OUTER_H_BORDERS:
				setInvisible(ctx);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				drawInnerBorders(ctx, width, height);
				setVisible(ctx);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				break;
			case CellBorderSelector.POS_OUTER_V_BORDERS:
				setInvisible(ctx);
				drawInnerBorders(ctx, width, height);
				drawTopBorder(ctx, width, height);
				drawBottomBorder(ctx, width, height);
				setVisible(ctx);
				drawLeftBorder(ctx, width, height);
				drawRightBorder(ctx, width, height);
				break;
			}
		} finally {
			// Runs in finally so the state saved at the start is put back even if a draw call
			// throws.
			ctx.restore();
		}
	}

	private void drawInnerBorders(DashCanvasContextImpl ctx, double width, double height) {
		drawInnerHBorders(ctx, width, height);
		drawInnerVBorders(ctx, width, height);
	}

	/**
	 * Horizontal line at half the height, inset by MARGIN at each end; for a 22 by 22 cell it runs
	 * from (1.5, 11) to (20.5, 11).
	 */
	private void drawInnerHBorders(DashCanvasContextImpl ctx, double width, double height) {
		double h2 = height / 2;
		ctx.beginPath();
		ctx.moveTo(MARGIN, h2);
		ctx.lineTo(width - MARGIN, h2);
		ctx.stroke();
	}

	private void drawInnerVBorders(DashCanvasContextImpl ctx, double width, double height) {
		double w2 = width / 2;
		ctx.beginPath();
		ctx.moveTo(w2, MARGIN);
		ctx.lineTo(w2, height - MARGIN);
		ctx.stroke();
	}

	/**
	 * Each line method begins its own path, so its stroke covers only that line, drawn with the
	 * pen set at the time of the call.
	 */
	private void drawLeftBorder(DashCanvasContextImpl ctx, double width, double height) {
		ctx.beginPath();
		ctx.moveTo(MARGIN, MARGIN);
		ctx.lineTo(MARGIN, height - MARGIN);
		ctx.stroke();
	}

	private void drawRightBorder(DashCanvasContextImpl ctx, double width, double height) {
		ctx.beginPath();
		ctx.moveTo(width - MARGIN, MARGIN);
		ctx.lineTo(width - MARGIN, height - MARGIN);
		ctx.stroke();
	}

	private void drawBottomBorder(DashCanvasContextImpl ctx, double width, double height) {
		ctx.beginPath();
		ctx.moveTo(MARGIN, height - MARGIN);
		ctx.lineTo(width - MARGIN, height - MARGIN);
		ctx.stroke();
	}

	private void drawTopBorder(DashCanvasContextImpl ctx, double width, double height) {
		ctx.beginPath();
		ctx.moveTo(MARGIN, MARGIN);
		ctx.lineTo(width - MARGIN, MARGIN);
		ctx.stroke();
	}

	/**
	 * Pen for lines outside the preset: grey, one pixel wide, dotted.
	 */
	private void setInvisible(DashCanvasContextImpl ctx) {
		ctx.setStrokeStyle("#acacac");
		ctx.setLineWidth(1);
		ctx.setDashPattern(DOTTED, 1);
	}

	/**
	 * Pen for lines in the preset: black, two pixels wide, with no dash pattern passed.
	 */
	private void setVisible(DashCanvasContextImpl ctx) {
		ctx.setStrokeStyle("#000000");
		ctx.setLineWidth(2);
		ctx.setDashPattern(null, 1);
	}
}
