package org.evdevia.sketch.gwt.entities.canvas.events;

import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.shared.GwtEvent;

import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseDownHandler;

/**
 * A mouse down on the work canvas with its position in world coordinates. The source is the
 * DOM event, so tools can read the button from it.
 */
public class AugmentedMouseDownEvent extends GwtEvent<AugmentedMouseDownHandler> {
	public static final Type<AugmentedMouseDownHandler> TYPE = new Type<AugmentedMouseDownHandler>();

	private final MouseDownEvent domEvent;

	private final double worldX;

	private final double worldY;

	public AugmentedMouseDownEvent(MouseDownEvent domEvent, double worldX, double worldY) {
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
	public Type<AugmentedMouseDownHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(AugmentedMouseDownHandler handler) {
		handler.onAugmentedMouseDown(this);
	}
}
