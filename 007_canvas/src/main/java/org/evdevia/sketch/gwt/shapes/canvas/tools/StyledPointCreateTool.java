/*
 * Creates single styled points through the one-point creation base, with a StyledPointHandleSet
 * for placement and the workbench's active stroke and fill styles copied onto the new
 * JsStyledPoint.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.StyledPointHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateOnePointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;

public class StyledPointCreateTool extends AbstrCreateOnePointShapeTool<StyledPointHandleSet, JsStyledPoint> { 

	public StyledPointCreateTool(IManipulatorDrawVisitor drawVisitor, IManipulatorBoundingBoxVisitor bboxVisitor,
			IExtensibleShapeFactory shapeFactory) {
		super(drawVisitor, bboxVisitor, shapeFactory);
	}

	@Override
	public void activate() {
		super.activate();
		
		// The warning looks only at the stroke style, while createShape refuses only when both
		// styles are missing, so with a fill style alone the user is warned but a point is still
		// created.
		if (getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noStrokeHeader(), ShapeMessages.INSTANCE.noStrokeText());
		}
	}

	@Override
	protected StyledPointHandleSet createHandleSet() {
		return new StyledPointHandleSet();
	}

	@Override
	protected JsStyledPoint createShape() {
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		}

		String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsStyledPoint.class);
		JsStyledPoint shape = (JsStyledPoint) getShapeFactory().createShape(newId, getHandleSet(), "org.evdevia.sketch.shapes.entities.StyledPoint");
		
		// Either style may be null here, since only the case of both missing is rejected above.
		shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());
		shape.setFillStyle(getWorkbench().getActiveFillStyle());

		return shape;
	}

}
