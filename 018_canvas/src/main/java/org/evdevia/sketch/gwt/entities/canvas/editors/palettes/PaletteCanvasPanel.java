/*
 * Creates a canvas of a fixed size inside a FocusPanel so it can take clicks. The canvas and its
 * dash-capable context are wrapped in a Surface for drawing. Its coordinate space and its CSS
 * pixel size are set to the same values, so one drawing unit is one CSS pixel.
 */
package org.evdevia.sketch.gwt.entities.canvas.editors.palettes;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;

import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;
import org.evdevia.sketch.gwt.entities.canvas.context.ICanvasContext;

/**
 * A clickable panel holding the small canvas a palette element is drawn on.
 */
public class PaletteCanvasPanel extends Composite {
	/**
	 * The drawing surface: its size in pixels and its context.
	 */
	public static class Surface {
		private final Canvas canvas;

		private final ICanvasContext context;

		Surface(Canvas canvas) {
			this.canvas = canvas;
			// One context is made per surface and reused for every drawing.
			this.context = new DashCanvasContextImpl(canvas.getContext2d());
		}

		public int getWidth() {
			return canvas.getCoordinateSpaceWidth();
		}

		public int getHeight() {
			return canvas.getCoordinateSpaceHeight();
		}

		public ICanvasContext getContext() {
			return context;
		}
	}

	private final FocusPanel panel = new FocusPanel();

	private final Surface surface;

	public PaletteCanvasPanel(int width, int height) {
		final Canvas c = Canvas.createIfSupported();
		c.setCoordinateSpaceWidth(width);
		c.setCoordinateSpaceHeight(height);
		// For example, 32 by 24 is used both as drawing units and as CSS pixels; different values
		// would stretch the drawing.
		c.setPixelSize(width, height);
		surface = new Surface(c);
		panel.setWidget(c);
		initWidget(panel);
	}

	public Surface getCanvas() {
		return surface;
	}

	/**
	 * Exposed so owners can add click handlers, as the palette display does.
	 */
	public FocusPanel getPanel() {
		return panel;
	}
}
