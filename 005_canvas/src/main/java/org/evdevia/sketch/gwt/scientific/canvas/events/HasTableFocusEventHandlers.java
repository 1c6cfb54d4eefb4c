/*
 * Lets a source register handlers that get called when a table cell takes focus; the returned
 * registration removes the handler again.
 */
package org.evdevia.sketch.gwt.scientific.canvas.events;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.HasHandlers;

public interface HasTableFocusEventHandlers extends HasHandlers {
	HandlerRegistration addTableFocusEventHandler(TableFocusEventHandler handler);
}
