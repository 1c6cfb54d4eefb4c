/*
 * Sets up a RichtextPdfRenderer from the caption's font, size and line skip. It chooses an anchor
 * point, an angle and an alignment from the caption's position around bb, and lets the label lay
 * itself out through the renderer. It then draws the label at the origin of a frame that has been
 * translated to the anchor and rotated. The context's graphics state is saved before the transform
 * and restored afterwards.
 */
package org.evdevia.sketch.pdf.scientific.caption;

import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.scientific.entities.Caption;

/**
 * Draws graph captions as the editor does: 5 units outside the bounding box that includes the tick
 * labels, at the caption's position. Corner captions run diagonally away from the box at 45°;
 * "center-left" is turned +90° and "center-right" −90°.
 */
public class CaptionHelper {
	private static final double MARGIN = 5.0;

	public static void drawCaption(Caption caption, AbstrEntitiesRenderer bv, BoundingBox bb) throws Exception {
		// The renderer draws into bv's context, the same context that is translated and rotated
		// below.
		IPdfRenderContext ctx = bv.getCtx();
		RichtextPdfRenderer renderer = new RichtextPdfRenderer(ctx);
		renderer.setBaseVisitor(bv);
		renderer.setColor("black");
		renderer.setFont(caption.getFont());
		renderer.setFontSize(caption.getFontSize());
		renderer.setLineSkip(caption.getLineSkip());

		double x, y, angle;
		// A null position falls back to CENTER_RIGHT, the same case the default branch handles.
		Alignment position = caption.getPosition() != null ? caption.getPosition() : Alignment.CENTER_RIGHT;
		switch (position) {
		case TOP_LEFT:
			renderer.setValign("center");
			renderer.setAlign("right");
			// With bb (0,0)-(100,50) the anchor lies at (-5,55), diagonally off the top-left
			// corner.
			x = bb.getLlx() - MARGIN;
			y = bb.getUry() + MARGIN;
			angle = -0.25 * Math.PI;
			break;
		case TOP_CENTER:
			renderer.setValign("bottom");
			renderer.setAlign("center");
			// The horizontal midpoint of the box; with llx 0 and urx 100 this gives x 50.
			x = 0.5 * (bb.getLlx() + bb.getUrx());
			y = bb.getUry() + MARGIN;
			angle = 0.0;
			break;
		case TOP_RIGHT:
			renderer.setValign("center");
			renderer.setAlign("left");
			x = bb.getUrx() + MARGIN;
			y = bb.getUry() + MARGIN;
			angle = 0.25 * Math.PI;
			break;
		case BOTTOM_LEFT:
			renderer.setValign("center");
			renderer.setAlign("right");
			x = bb.getLlx() - MARGIN;
			y = bb.getLly() - MARGIN;
			angle = 0.25 * Math.PI;
			break;
		case BOTTOM_CENTER:
			// Top vertical alignment hangs the text below the anchor, which sits 5 units under the
			// box.
			renderer.setValign("top");
			renderer.setAlign("center");
			x = 0.5 * (bb.getLlx() + bb.getUrx());
			y = bb.getLly() - MARGIN;
			angle = 0.0;
			break;
		case BOTTOM_RIGHT:
			renderer.setValign("center");
			renderer.setAlign("left");
			x = bb.getUrx() + MARGIN;
			y = bb.getLly() - MARGIN;
			angle = -0.25 * Math.PI;
			break;
		case CENTER_LEFT:
			renderer.setValign("bottom");
			renderer.setAlign("center");
			x = bb.getLlx() - MARGIN;
			// The vertical midpoint of the box; with lly 0 and ury 50 this gives y 25.
			y = 0.5 * (bb.getLly() + bb.getUry());
			angle = 0.5 * Math.PI;
			break;
		case CENTER_CENTER:
			renderer.setValign("center");
			renderer.setAlign("center");
			x = 0.5 * (bb.getLlx() + bb.getUrx());
			y = 0.5 * (bb.getLly() + bb.getUry());
			angle = 0.0;
			break;
		// Handles CENTER_RIGHT and any other position value.
		default:
			renderer.setValign("bottom");
			renderer.setAlign("center");
			x = bb.getUrx() + MARGIN;
			y = 0.5 * (bb.getLly() + bb.getUry());
			angle = -0.5 * Math.PI;
			break;
		}
		// The label is laid out before the transform, so drawMe only has to place it relative to
		// the origin, which becomes the anchor.
		caption.getLabel().accept(renderer);
		// Saving first lets restore undo the translation and rotation even if drawMe throws.
		ctx.save();
		try {
			ctx.translateAndRotate(x, y, angle);
			renderer.drawMe(0.0, 0.0);
		} finally {
			ctx.restore();
		}
	}
}
