/*
 * Callback that AugmentedMouseUpEvent.dispatch invokes, handing over the event with its world
 * coordinates.
 */
package org.evdevia.sketch.gwt.entities.canvas.handlers;

import com.google.gwt.event.shared.EventHandler;

import org.evdevia.sketch.gwt.entities.canvas.events.AugmentedMouseUpEvent;

public interface AugmentedMouseUpHandler extends EventHandler {
	void onAugmentedMouseUp(AugmentedMouseUpEvent event);
}
