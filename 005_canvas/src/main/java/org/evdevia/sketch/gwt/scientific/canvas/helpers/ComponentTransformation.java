/*
 * Maps a data component value onto a canvas coordinate and reports both of the ranges it maps
 * between.
 */
package org.evdevia.sketch.gwt.scientific.canvas.helpers;

public interface ComponentTransformation {
	public double transformComponent(double v);
	public double getComponentMin();
	public double getComponentMax();
	public double getCanvasMin();
	public double getCanvasMax();
}
