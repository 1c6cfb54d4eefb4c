/*
 * Maps values between a component range and a canvas range in both directions, and exposes both
 * ranges.
 */
package org.evdevia.sketch.scientific.transform;

public interface ComponentTransformation {
	public double transformComponent(double value);

	double inverseTransformComponent(double canvasValue);

	public double getComponentMin();

	public double getComponentMax();

	public double getCanvasMin();

	public double getCanvasMax();
}
