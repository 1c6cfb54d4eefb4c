package org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;

/**
 * Draws the outline of the shape a handle set stands for.
 */
public interface IManipulatorDrawVisitor extends IExtensiblePointHandleSetVisitor {
	/**
	 * The context to draw on, in world coordinates, and its scale in pixels per world unit.
	 */
	void setCanvas(IDashCanvasContext ctx, double scale);
}
