/*
 * Callback that AugmentedMouseMoveEvent.dispatch invokes, handing over the event with its world
 * coordinates.
 */
package org.evdevia.sketch.gwt.entities.canvas.handlers;

import com.google.gwt.event.shared.EventHandler;

import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseMoveEvent;

public interface AugmentedMouseMoveHandler extends EventHandler {
	void onAugmentedMouseMove(AugmentedMouseMoveEvent event);
}
