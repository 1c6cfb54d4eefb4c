/*
 * Carries one repaint's canvas context, metric and viewport to every DrawToCanvasHandler
 * registered under TYPE. Dispatch calls onDrawToCanvas with the event, and each handler reads the
 * three values through the getters.
 */
package org.evdevia.sketch.gwt.entities.canvas.events;

import com.google.gwt.event.shared.GwtEvent;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.handlers.DrawToCanvasHandler;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.workbench.CanvasMetric;

/**
 * Lets a tool draw over the drawing. The context already maps world coordinates to pixels; the
 * viewport is the visible part of the world.
 */
public class DrawToCanvasEvent extends GwtEvent<DrawToCanvasHandler> {
	/**
	 * The single key that handlers register under and getAssociatedType returns, so every instance
	 * reaches the same handlers.
	 */
	public static final Type<DrawToCanvasHandler> TYPE = new Type<DrawToCanvasHandler>();

	private final IDashCanvasContext ctx;

	private final CanvasMetric metric;

	private final BoundingBox viewport;

	/**
	 * The three values are stored as passed, with no null check.
	 */
	public DrawToCanvasEvent(IDashCanvasContext ctx, CanvasMetric metric, BoundingBox viewport) {
		this.ctx = ctx;
		this.metric = metric;
		this.viewport = viewport;
	}

	public IDashCanvasContext getCtx() {
		return ctx;
	}

	public CanvasMetric getMetric() {
		return metric;
	}

	public BoundingBox getViewport() {
		return viewport;
	}

	@Override
	public Type<DrawToCanvasHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(DrawToCanvasHandler handler) {
		handler.onDrawToCanvas(this);
	}
}
