/*
 * Callback that receives each table focus event, together with its edit cell.
 */
package org.evdevia.sketch.gwt.scientific.canvas.events;

import com.google.gwt.event.shared.EventHandler;

public interface TableFocusEventHandler extends EventHandler {
	public void onTableFocusEvent(TableFocusEvent event);
}
