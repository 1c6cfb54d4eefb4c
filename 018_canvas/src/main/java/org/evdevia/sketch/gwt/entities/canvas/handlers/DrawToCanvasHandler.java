/*
 * Callback that DrawToCanvasEvent.dispatch invokes, giving the handler the context, metric and
 * viewport.
 */
package org.evdevia.sketch.gwt.entities.canvas.handlers;

import com.google.gwt.event.shared.EventHandler;

import org.evdevia.sketch.gwt.entities.canvas.events.DrawToCanvasEvent;

public interface DrawToCanvasHandler extends EventHandler {
	void onDrawToCanvas(DrawToCanvasEvent event);
}
