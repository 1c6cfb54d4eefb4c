/*
 * Creates arrow shapes through the two-point creation base. An arrow needs the workbench's active
 * stroke style and never takes a fill.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArrowHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateTwoPointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;

public class ArrowCreateTool extends AbstrCreateTwoPointShapeTool<ArrowHandleSet, JsArrow> {

	public ArrowCreateTool(final IManipulatorDrawVisitor mdvs, final IManipulatorBoundingBoxVisitor mbbvs,
			final IExtensibleShapeFactory ishapes) {
		super(mdvs, mbbvs, ishapes);
	}

	@Override
	public void activate() {
		// Warns when no stroke style is active but does not block activation; createShape returns
		// null in that case.
		super.activate();
		// arrows are drawn with the stroke style only
		if (getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noStrokeHeader(), ShapeMessages.INSTANCE.noStrokeText());
		}
	}

	@Override
	protected ArrowHandleSet createHandleSet() {
		return new ArrowHandleSet();
	}

	@Override
	protected JsArrow createShape() {
		// Returns null when no stroke is set, which matches the check in activate. Otherwise the
		// id is generated for JsArrow, the factory builds the shape from the handle set, and only
		// the stroke style is copied onto it.
		if (getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		} else {
			String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsArrow.class);
			JsArrow shape = (JsArrow) getShapeFactory().createShape(newId, getHandleSet(),
					"org.evdevia.sketch.shapes.entities.Arrow");
			shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());
			return shape;
		}
	}

}
