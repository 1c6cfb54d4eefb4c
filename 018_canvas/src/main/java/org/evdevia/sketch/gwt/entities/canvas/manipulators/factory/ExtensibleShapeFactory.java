/*
 * Builds a shape by asking each registered extension in turn.
 */
package org.evdevia.sketch.gwt.entities.canvas.manipulators.factory;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrHandleSet;

/**
 * Asks its extensions in the order they were added; the first shape built wins.
 */
public class ExtensibleShapeFactory implements IExtensibleShapeFactory {
	private final List<IShapeFactoryExtension> extensions = new ArrayList<IShapeFactoryExtension>();

	@Override
	public void addExtension(IShapeFactoryExtension extension) {
		// The back-reference is set before the extension joins the list, so it already knows its
		// factory when it is first asked. Adding the same extension twice makes it appear twice in
		// the list.
		extension.setExtensibleShapeFactory(this);
		extensions.add(extension);
	}

	@Override
	public JsAbstrShape createShape(String newId, AbstrHandleSet handleSet, String shapeType) {
		// Order decides ties: an extension added earlier wins. With no extensions, or when every
		// extension returns null, the result is null.
		for (IShapeFactoryExtension e : extensions) {
			final JsAbstrShape s = e.createShape(newId, handleSet, shapeType);
			if (s != null)
				return s;
		}
		return null;
	}
}
