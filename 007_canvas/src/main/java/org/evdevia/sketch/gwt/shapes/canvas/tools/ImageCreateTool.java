/*
 * Creates image shapes through the two-point creation base and opens the editor on each new image.
 * Unlike the other shape tools, it has no fill or stroke check that makes createShape return null.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ImageHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateTwoPointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;

public class ImageCreateTool extends AbstrCreateTwoPointShapeTool<ImageHandleSet, JsImage> {

	public ImageCreateTool(final IManipulatorDrawVisitor mdvs, final IManipulatorBoundingBoxVisitor mbbvs,
		final IExtensibleShapeFactory ishapes, IShapeEditorVisitor editorvisitor) {
		super(mdvs, mbbvs, ishapes, editorvisitor);
	}

	@Override
	protected ImageHandleSet createHandleSet() {
		return new ImageHandleSet();
	}

	@Override
	protected JsImage createShape() {
		String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsImage.class);
		JsImage shape = (JsImage) getShapeFactory().createShape(newId, getHandleSet(),
			"org.evdevia.sketch.shapes.entities.Image");
		// The editor is shown before the shape is returned. It therefore opens on a shape that has
		// been built from the current handle set but not yet handed back to the base class.
		showEditor(shape);
		return shape;
	}

}
