package org.evdevia.sketch.gwt.entities.canvas.tools.base;

import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseDownHandler;
import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseMoveHandler;
import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseUpHandler;
import org.evdevia.sketch.gwt.entities.canvas.handlers.DrawToCanvasHandler;

/**
 * A tool the workbench can plug in: while active it gets the mouse events on the work canvas and
 * draws over the drawing on each redraw.
 */
public interface IPluggableTool extends AugmentedMouseDownHandler, AugmentedMouseMoveHandler, AugmentedMouseUpHandler,
		DrawToCanvasHandler {
	/**
	 * Called when the tool becomes the active one.
	 */
	void activate();

	/**
	 * Drops what the tool has started; called also when another tool becomes active.
	 */
	void cancel();
}
