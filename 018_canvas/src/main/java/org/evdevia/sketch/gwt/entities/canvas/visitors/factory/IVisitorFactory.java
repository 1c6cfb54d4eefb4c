/*
 * Its four getters match the four arguments of AbstrCreateShapeTool's longer constructor.
 * AbstrVisitorFactory implements them with concrete return types, so code holding that class can
 * use more than these interfaces offer.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.factory;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;

/**
 * Makes the visitors a toolbox's tools work with; each call makes new ones.
 */
public interface IVisitorFactory {
	IManipulatorDrawVisitor getManipulatorDrawVisitor();

	IManipulatorBoundingBoxVisitor getManipulatorBoundingBoxVisitor();

	IExtensibleShapeFactory getShapeFactory();

	IShapeEditorVisitor getShapeEditorVisitor();
}
