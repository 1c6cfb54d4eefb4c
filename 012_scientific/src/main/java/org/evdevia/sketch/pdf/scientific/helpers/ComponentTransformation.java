package org.evdevia.sketch.pdf.scientific.helpers;

/**
 * Transforms a numeric component of an object to the coordinate system of
 * a canvas in along one coordinate axis.
 * 
 * Uses the four values {@link #getComponentMin()}, {@link #getComponentMax()},
 * {@link #getCanvasMin()}, and {@link #getCanvasMax()} to do so.
 */
public interface ComponentTransformation {
	/**
	 * Translate a value in the input component range to the canvas coordinate
	 * range.
	 * 
	 * @param v
	 *            The value to translate.
	 * @return the canvas coordinate of the translated value.
	 */
	public double transformComponent(double v);

	/**
	 * @return Minimum input component value.
	 */
	public double getComponentMin();

	/**
	 * @return Maximum input component value.
	 */
	public double getComponentMax();

	/**
	 * @return Canvas coordinate corresponding to
	 *         {@link #getComponentMin()}.
	 */
	public double getCanvasMin();

	/**
	 * @return Canvas coordinate corresponding to
	 *         {@link #getComponentMax()}.
	 */
	public double getCanvasMax();

}
