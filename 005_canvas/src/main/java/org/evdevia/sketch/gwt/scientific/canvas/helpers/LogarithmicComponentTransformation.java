/*
 * Maps values to the canvas on a log10 scale. componentMin and componentMax are compared with
 * log10 of the value, so they act as decimal exponents.
 */
package org.evdevia.sketch.gwt.scientific.canvas.helpers;

public class LogarithmicComponentTransformation implements ComponentTransformation {
	private final double componentMin;
	private final double componentMax;
	private final double componentFac;
	private final double canvasMin;
	private final double canvasMax;
	
	public LogarithmicComponentTransformation(double componentMin, double componentMax, double canvasMin, double canvasMax) {
		this.componentMin = componentMin;
		this.componentMax = componentMax;
		this.componentFac = 1.0 / (this.componentMax - this.componentMin);
		this.canvasMin = canvasMin;
		this.canvasMax = canvasMax;
	}
	
	@Override
	public double transformComponent(double v) {
		// The sign is dropped before the log, so -100 maps like 100, and zero gives negative
		// infinity.
		final double vv = Math.log10(Math.abs(v));
		// With exponents [0, 3], canvas [0, 300] and v = 100: vv = 2, t0 = 1, t1 = 2, which gives
		// (0 + 600) / 3 = 200.
		final double t0 = componentMax - vv;
		final double t1 = vv - componentMin;
		return (t0 * canvasMin + t1 * canvasMax) * componentFac;
	}

	@Override
	public double getComponentMin() {
		return componentMin;
	}

	@Override
	public double getComponentMax() {
		return componentMax;
	}

	@Override
	public double getCanvasMin() {
		return canvasMin;
	}

	@Override
	public double getCanvasMax() {
		return canvasMax;
	}
}
