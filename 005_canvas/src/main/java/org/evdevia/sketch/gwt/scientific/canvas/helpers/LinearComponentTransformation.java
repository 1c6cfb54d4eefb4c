/*
 * Maps component values linearly onto the canvas interval, so componentMin lands on canvasMin and
 * componentMax on canvasMax.
 */
package org.evdevia.sketch.gwt.scientific.canvas.helpers;

public class LinearComponentTransformation implements ComponentTransformation {
	private final double componentMin;
	private final double componentMax;
	private final double componentFac;
	private final double canvasMin;
	private final double canvasMax;
	
	public LinearComponentTransformation(double componentMin, double componentMax, double canvasMin, double canvasMax) {
		this.componentMin = componentMin;
		this.componentMax = componentMax;
		// The reciprocal is computed once. When min equals max the division gives an infinite
		// factor.
		this.componentFac = 1.0 / (componentMax - componentMin);
		this.canvasMin = canvasMin;
		this.canvasMax = canvasMax;
	}
	
	@Override
	public double transformComponent(double v) {
		// Weighted interpolation: with component [0, 10], canvas [100, 0] and v = 2.5, t0 = 7.5
		// and t1 = 2.5 give (750 + 0) / 10 = 75. Values outside the range extrapolate.
		final double t0 = componentMax - v;
		final double t1 = v - componentMin;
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
