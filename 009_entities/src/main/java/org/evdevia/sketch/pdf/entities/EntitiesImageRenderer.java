/*
 * Renders one drawing page into a BufferedImage. It sizes the image from the drawing size and
 * resolution, applies any rendering hints, paints opaque images white, sets a transform from
 * points to pixels with the y axis pointing up, and then draws through a Graphics2D render context
 * with renderPage.
 */
package org.evdevia.sketch.pdf.entities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.pdf.entities.impl.Graphics2DRenderContext;

public class EntitiesImageRenderer extends AbstrEntitiesRenderer {
	// resolution in dots per inch; drawing units are points (72 per inch)
	private double resolution = 72.0;
	/**
	 * The default type is opaque, so by default the background is cleared to white.
	 */
	private int imageType = BufferedImage.TYPE_INT_RGB;
	private Map<RenderingHints.Key, Object> renderingHints;

	public BufferedImage renderDrawingPage(final Drawing drawing, final int ipage) throws Exception {
		// Rounded up so the page is never cut: 595 points at 150 dpi is 595*150/72 = 1239.58,
		// which gives 1240 pixels.
		final int width = (int) Math.ceil(drawing.getWidth() * resolution / 72.0);
		final int height = (int) Math.ceil(drawing.getHeight() * resolution / 72.0);
		
		final BufferedImage ret = new BufferedImage(width, height, imageType);
		final Graphics2D gfx = ret.createGraphics();
		
		if (renderingHints != null) {
			for (Map.Entry<RenderingHints.Key, Object> e : renderingHints.entrySet()) {
				gfx.setRenderingHint(e.getKey(), e.getValue());
			}
		}
		
		// Images with an alpha channel are left fully transparent instead.
		if (ret.getTransparency() == Transparency.OPAQUE) {
			gfx.setBackground(Color.WHITE);
			gfx.clearRect(0, 0, width, height);
		}
		
		// scale points to pixels and flip the y axis
		gfx.transform(new AffineTransform(resolution/72.0, 0, 0, -resolution/72.0, 0, height));
		
		// The transform maps (x, y) to (x*s, height - y*s) with s = resolution/72, so the
		// drawing's origin is at the bottom-left. renderPage closes this context when it finishes.
		Graphics2DRenderContext ctx = new Graphics2DRenderContext(this, gfx);
		renderPage(drawing, ctx, ipage);
		
		return ret;
	}

	public double getResolution() {
		return resolution;
	}

	public void setResolution(double resolution) {
		this.resolution = resolution;
	}

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public Map<RenderingHints.Key, Object> getRenderingHints() {
		return renderingHints;
	}

	public void setRenderingHints(Map<RenderingHints.Key, Object> rendererHints) {
		this.renderingHints = rendererHints;
	}
	
	public void addRenderingHint(RenderingHints.Key key, Object value) {
		if (renderingHints == null)
			renderingHints = new HashMap<RenderingHints.Key, Object>();
		renderingHints.put(key, value);
	}
}
