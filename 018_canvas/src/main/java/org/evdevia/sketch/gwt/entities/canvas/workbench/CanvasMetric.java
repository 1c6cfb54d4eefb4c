package org.evdevia.sketch.gwt.entities.canvas.workbench;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;

/**
 * Maps world coordinates (points, y up) to canvas pixels (y down): px = scale * x + dx, py = dy -
 * scale * y.
 */
public class CanvasMetric {
	private final double scale;

	private final double dx;

	private final double dy;

	public CanvasMetric(double scale, double dx, double dy) {
		this.scale = scale;
		this.dx = dx;
		this.dy = dy;
	}

	public double getScale() {
		return scale;
	}

	public double toWorldX(double px) {
		return (px - dx) / scale;
	}

	public double toWorldY(double py) {
		return (dy - py) / scale;
	}

	/**
	 * Makes the context take world coordinates from here on.
	 */
	public void apply(IDashCanvasContext ctx) {
		ctx.transform(scale, 0, 0, -scale, dx, dy);
	}
}
