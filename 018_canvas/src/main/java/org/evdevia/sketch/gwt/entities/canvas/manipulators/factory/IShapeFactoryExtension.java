package org.evdevia.sketch.gwt.entities.canvas.manipulators.factory;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrHandleSet;

/**
 * Builds the shapes of one family from handle sets.
 */
public interface IShapeFactoryExtension {
	/**
	 * Null when the type is not of this family or the handle set does not fit it.
	 */
	JsAbstrShape createShape(String newId, AbstrHandleSet handleSet, String shapeType);

	void setExtensibleShapeFactory(IExtensibleShapeFactory baseFactory);

	IExtensibleShapeFactory getExtensibleShapeFactory();
}
