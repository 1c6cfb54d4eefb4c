package org.evdevia.sketch.gwt.entities.canvas.manipulators.base;

/**
 * Root of the handle sets from which tools build shapes.
 */
public abstract class AbstrHandleSet {
}
