/*
 * Event telling handlers which table edit cell has taken focus. Handlers register under the shared
 * type from getType, and sources send the event through the static fire helper.
 */
package org.evdevia.sketch.gwt.scientific.canvas.events;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;

import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.TableEditCell;

public class TableFocusEvent extends GwtEvent<TableFocusEventHandler> {
	private static Type<TableFocusEventHandler> TYPE;
	
	private final TableEditCell editCell;

	protected TableFocusEvent(TableEditCell editCell) {
		this.editCell = editCell;
	}
	
	public TableEditCell getEditCell() {
		return editCell;
	}

	@Override
	public Type<TableFocusEventHandler> getAssociatedType() {
		return TYPE;
	}

	/**
	 * Creates the shared type the first time it is asked for, so the type exists only once some
	 * code has used it, usually to add a handler.
	 */
	public static Type<TableFocusEventHandler> getType() {
		if (TYPE == null)
			TYPE = new Type<TableFocusEventHandler>();
		return TYPE;
	}

	@Override
	protected void dispatch(TableFocusEventHandler handler) {
		handler.onTableFocusEvent(this);
	}
	
	/**
	 * Builds and fires an event only if getType has already been called; before that, no handler
	 * can have registered under this type, so the call does nothing.
	 */
	public static <X extends HasTableFocusEventHandlers&HasHandlers> void fire(X source, TableEditCell editCell) {
		if (TYPE != null) {
			TableFocusEvent event = new TableFocusEvent(editCell);
			source.fireEvent(event);
		}
	}
}
