/*
 * Draws a color choice into one cell of a selector. The cell is cleared, then framed 2 units
 * inside its edge, with a thicker frame when selected. Example: a 20 by 20 cell fills and frames
 * the 16 by 16 square from 2 to 18.
 */
package org.evdevia.sketch.gwt.entities.canvas.editors.palettes.color;

import com.google.gwt.canvas.dom.client.Context2d;

import org.evdevia.gwt.extras.selection.ICanvasSelectionRenderer;
import org.evdevia.sketch.gwt.entities.palette.JsColor;

/**
 * Draws a color as a filled pot with a frame; no color is drawn crossed out.
 */
public class ColorPotRenderer implements ICanvasSelectionRenderer<JsColor> {
	@Override
	public void draw(Context2d ctx, double width, double height, JsColor element, boolean selected) {
		// Clears the whole cell first so the earlier drawing, in either selection state, leaves
		// nothing behind.
		ctx.clearRect(0, 0, width, height);
		ctx.setLineWidth(selected ? 2 : 1);
		ctx.setStrokeStyle("#000000");
		// A null color draws one diagonal line inside the frame instead of a fill.
		if (element == null) {
			ctx.beginPath();
			ctx.moveTo(2, 2);
			ctx.lineTo(width - 2, height - 2);
			ctx.stroke();
		} else {
			ctx.setFillStyle(element.getCssColor());
			ctx.fillRect(2, 2, width - 4, height - 4);
		}
		// Drawn last, so the frame lies over the fill.
		ctx.strokeRect(2, 2, width - 4, height - 4);
	}
}
