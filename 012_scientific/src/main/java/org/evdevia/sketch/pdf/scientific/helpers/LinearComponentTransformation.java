/*
 * Maps a value linearly from the component range onto the canvas range, weighting each canvas end
 * by the value's distance from the opposite component end.
 */
package org.evdevia.sketch.pdf.scientific.helpers;

/**
 * 
 * Linear component transformation implementation.
 *
 */
public class LinearComponentTransformation implements
		ComponentTransformation {
	private final double componentMin;
	private final double componentMax;
	private final double componentFac;
	private final double canvasMin;
	private final double canvasMax;

	public LinearComponentTransformation(double componentMin,
			double componentMax, double canvasMin, double canvasMax) {
		super();
		this.componentMin = componentMin;
		this.componentMax = componentMax;
		// A zero-width component range makes this factor infinite.
		this.componentFac = 1.0/(componentMax - componentMin);
		this.canvasMin = canvasMin;
		this.canvasMax = canvasMax;
	}

	@Override
	public double transformComponent(final double v) {
		double t0 = componentMax - v;
		double t1 = v - componentMin;
		// With component 0..10 and canvas 100..200, v = 2.5 gives (7.5*100 + 2.5*200)/10 = 125.
		// Values outside the range extrapolate.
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
