package org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors;

/**
 * Adds the extent of the shape a handle set stands for to a bounding box visitor.
 */
public interface IManipulatorBoundingBoxVisitor extends IExtensiblePointHandleSetVisitor {
}
