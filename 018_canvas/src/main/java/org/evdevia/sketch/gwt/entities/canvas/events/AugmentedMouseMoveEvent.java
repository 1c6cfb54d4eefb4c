package org.evdevia.sketch.gwt.entities.canvas.events;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.shared.GwtEvent;

import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseMoveHandler;

/**
 * A mouse move on the work canvas with its position in world coordinates. The source is the
 * DOM event, so tools can read the button from it.
 */
public class AugmentedMouseMoveEvent extends GwtEvent<AugmentedMouseMoveHandler> {
	public static final Type<AugmentedMouseMoveHandler> TYPE = new Type<AugmentedMouseMoveHandler>();

	private final MouseMoveEvent domEvent;

	private final double worldX;

	private final double worldY;

	public AugmentedMouseMoveEvent(MouseMoveEvent domEvent, double worldX, double worldY) {
		this.domEvent = domEvent;
		this.worldX = worldX;
		this.worldY = worldY;
	}

	@Override
	public Object getSource() {
		return domEvent;
	}

	public double getWorldX() {
		return worldX;
	}

	public double getWorldY() {
		return worldY;
	}

	@Override
	public Type<AugmentedMouseMoveHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(AugmentedMouseMoveHandler handler) {
		handler.onAugmentedMouseMove(this);
	}
}
