package org.evdevia.sketch.gwt.entities.canvas.context;

/**
 * The context of a small canvas that shows one palette element; it draws like any other context.
 */
public interface ICanvasContext extends IDashCanvasContext {
}
