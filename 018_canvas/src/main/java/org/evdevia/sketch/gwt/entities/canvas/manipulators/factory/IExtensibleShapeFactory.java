package org.evdevia.sketch.gwt.entities.canvas.manipulators.factory;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrHandleSet;

/**
 * Builds a shape of the given type name from a handle set, through its extensions.
 */
public interface IExtensibleShapeFactory {
	void addExtension(IShapeFactoryExtension extension);

	JsAbstrShape createShape(String newId, AbstrHandleSet handleSet, String shapeType);
}
