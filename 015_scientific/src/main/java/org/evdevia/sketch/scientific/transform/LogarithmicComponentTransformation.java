/*
 * Works like the linear mapping, except that the component bounds are base-10 exponents and each
 * value is placed by the log10 of its absolute value. The inverse returns ten raised to the mapped
 * exponent.
 */
package org.evdevia.sketch.scientific.transform;

public class LogarithmicComponentTransformation implements ComponentTransformation {
	private final double componentMin;

	private final double componentMax;

	private final double componentFac;

	private final double canvasMin;

	private final double canvasMax;

	public LogarithmicComponentTransformation(double componentMin, double componentMax, double canvasMin, double canvasMax) {
		this.componentMin = componentMin;
		this.componentMax = componentMax;
		this.componentFac = 1.0d / (componentMax - componentMin);
		this.canvasMin = canvasMin;
		this.canvasMax = canvasMax;
	}

	@Override
	public double transformComponent(double v) {
		// zero has no logarithm, so it is placed far outside the canvas on the low side
		if (v == 0.0d) {
			// The low side is the canvas end of the smaller component bound: with canvas 0..100
			// and rising bounds, zero goes to 0 * 100 + 100 * -99 = -9900.
			if (componentMax > componentMin) {
				return (canvasMin * 100.0d) + (canvasMax * -99.0d);
			}
			return (canvasMax * 100.0d) + (canvasMin * -99.0d);
		}
		// Negative values are placed like their absolute value, so -100 and 100 share a position.
		double vv = Math.log10(Math.abs(v));
		double t0 = componentMax - vv;
		double t1 = vv - componentMin;
		return ((t0 * canvasMin) + (t1 * canvasMax)) * componentFac;
	}

	@Override
	public double inverseTransformComponent(double canvasValue) {
		double exponent = ((canvasValue * (componentMax - componentMin)) - (componentMax * canvasMin) + (componentMin * canvasMax)) / (canvasMax - canvasMin);
		// Dividing by log10(e) turns the base-10 exponent into a natural one, so exponent 2 gives
		// 100.
		double result = Math.exp(exponent / Math.log10(Math.E));
		return result;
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
