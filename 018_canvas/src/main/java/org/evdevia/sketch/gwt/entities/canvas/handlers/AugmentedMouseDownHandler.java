/*
 * Callback that AugmentedMouseDownEvent.dispatch invokes, handing over the event with its world
 * coordinates.
 */
package org.evdevia.sketch.gwt.entities.canvas.handlers;

import com.google.gwt.event.shared.EventHandler;

import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseDownEvent;

public interface AugmentedMouseDownHandler extends EventHandler {
	void onAugmentedMouseDown(AugmentedMouseDownEvent event);
}
