/*
 * Creates rectangles through the two-point creation base, which handles the mouse input; this
 * class supplies an empty RectangleHandleSet and turns the finished handle set into a JsRectangle
 * carrying the workbench's active fill and stroke styles.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateTwoPointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;

public class RectangleCreateTool extends AbstrCreateTwoPointShapeTool<RectangleHandleSet, JsRectangle> {

public RectangleCreateTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor,
                           IExtensibleShapeFactory shapeFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory);
	}

	@Override
	public void activate() {
		super.activate();
	
		// Activation still succeeds without styles; the user is only warned, and createShape then
		// returns null for every rectangle.
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noFillAndStrokeHeader(), ShapeMessages.INSTANCE.noFillAndStrokeText());
		}
	}

	@Override
	protected JsRectangle createShape() {
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		}
		
		String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsRectangle.class);
		JsRectangle shape = (JsRectangle) getShapeFactory().createShape(newId, getHandleSet(), "org.evdevia.sketch.shapes.entities.Rectangle");

		// Both styles are copied as they are, so one of them may be null when only the other is
		// active.
		shape.setFillStyle(getWorkbench().getActiveFillStyle());
		shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());

		return shape;
	}

	@Override
	protected RectangleHandleSet createHandleSet() {
		return new RectangleHandleSet();
	}

}
