/*
 * Creates straight lines through the two-point creation base, with the same stroke-only rule as
 * the arrow tool. Activation warns when the workbench has no active stroke style, and createShape
 * then yields null. The mouse and draw handler interfaces listed on the class are satisfied by
 * inherited methods, since none are declared here.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseDownHandler;
import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseMoveHandler;
import org.evdevia.sketch.gwt.entities.canvas.handlers.AugmentedMouseUpHandler;
import org.evdevia.sketch.gwt.entities.canvas.handlers.DrawToCanvasHandler;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateTwoPointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;

public class LineCreateTool extends AbstrCreateTwoPointShapeTool<LineHandleSet, JsLine> implements
AugmentedMouseDownHandler, AugmentedMouseMoveHandler, AugmentedMouseUpHandler, DrawToCanvasHandler {


	public LineCreateTool(final IManipulatorDrawVisitor mdvs, final IManipulatorBoundingBoxVisitor mbbvs,
		final IExtensibleShapeFactory ishapes) {
		super(mdvs, mbbvs, ishapes);

	}

	@Override
	public void activate() {
		super.activate();
		// Only a missing stroke triggers the warning; the fill style does not matter because lines
		// never take one.
		if (getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noStrokeHeader(), ShapeMessages.INSTANCE.noStrokeText());
		}
	}

	@Override
	protected JsLine createShape() {
		// Returns null when no stroke is set. Otherwise the id is generated for JsLine, the
		// factory builds the shape from the current handle set, and the stroke style is copied
		// onto it.
		if (getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		} else {
			String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsLine.class);
			JsLine shape = (JsLine) getShapeFactory().createShape(newId, getHandleSet(),
				"org.evdevia.sketch.shapes.entities.Line");
			shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());
			return shape;
		}
	}

	@Override
	protected LineHandleSet createHandleSet() {
		return new LineHandleSet();
	}
}
