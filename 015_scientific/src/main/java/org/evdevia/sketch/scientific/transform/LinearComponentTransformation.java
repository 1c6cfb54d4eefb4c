/*
 * Maps a component value linearly onto a canvas interval and back, sending componentMin to
 * canvasMin and componentMax to canvasMax.
 */
package org.evdevia.sketch.scientific.transform;

public class LinearComponentTransformation implements ComponentTransformation {
	private final double componentMin;

	private final double componentMax;

	private final double componentFac;

	private final double canvasMin;

	private final double canvasMax;

	public LinearComponentTransformation(double componentMin, double componentMax, double canvasMin, double canvasMax) {
		this.componentMin = componentMin;
		this.componentMax = componentMax;
		// The reciprocal span is computed once; equal component bounds make it infinite.
		componentFac = 1.0d / (componentMax - componentMin);
		this.canvasMin = canvasMin;
		this.canvasMax = canvasMax;
	}

	@Override
	public double transformComponent(double v) {
		// Weighted mix of the canvas ends: component 0..10 onto canvas 100..0 maps 2.5 to (7.5 *
		// 100 + 2.5 * 0) / 10 = 75.
		double t0 = componentMax - v;
		double t1 = v - componentMin;
		return ((t0 * canvasMin) + (t1 * canvasMax)) * componentFac;
	}

	@Override
	public double inverseTransformComponent(double canvasValue) {
		// Solves the same line for the component value; in the example above, canvas 75 gives back
		// 2.5.
		return ((canvasValue * (componentMax - componentMin)) - (componentMax * canvasMin) + (componentMin * canvasMax)) / (canvasMax - canvasMin);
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
