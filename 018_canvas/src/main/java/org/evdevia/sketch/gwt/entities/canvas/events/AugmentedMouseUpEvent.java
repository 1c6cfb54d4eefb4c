package org.evdevia.sketch.gwt.entities.canvas.events;

import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.shared.GwtEvent;

import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseUpHandler;

/**
 * A mouse up on the work canvas with its position in world coordinates. The source is the
 * DOM event, so tools can read the button from it.
 */
public class AugmentedMouseUpEvent extends GwtEvent<AugmentedMouseUpHandler> {
	public static final Type<AugmentedMouseUpHandler> TYPE = new Type<AugmentedMouseUpHandler>();

	private final MouseUpEvent domEvent;

	private final double worldX;

	private final double worldY;

	public AugmentedMouseUpEvent(MouseUpEvent domEvent, double worldX, double worldY) {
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
	public Type<AugmentedMouseUpHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(AugmentedMouseUpHandler handler) {
		handler.onAugmentedMouseUp(this);
	}
}
