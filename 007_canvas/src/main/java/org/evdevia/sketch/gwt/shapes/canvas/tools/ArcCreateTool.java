/*
 * Creates arc shapes through the three-point creation base, and requires at least one of the
 * workbench's active fill or stroke styles.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.ArcHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateThreePointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;

public class ArcCreateTool extends AbstrCreateThreePointShapeTool<ArcHandleSet, JsArc> {

	public ArcCreateTool(final IManipulatorDrawVisitor mdvs, final IManipulatorBoundingBoxVisitor mbbvs,
			final IExtensibleShapeFactory ishapes) {
		super(mdvs, mbbvs, ishapes);
	}

	@Override
	public void activate() {
		// Activation still completes when both styles are missing. The alert only warns, and
		// createShape then refuses to build a shape.
		super.activate();
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noFillAndStrokeHeader(), ShapeMessages.INSTANCE.noFillAndStrokeText());
		}
	}

	@Override
	protected ArcHandleSet createHandleSet() {
		return new ArcHandleSet();
	}

	@Override
	protected JsArc createShape() {
		// Returns null when neither style is set. Otherwise each style is copied as it is, so an
		// arc drawn with a stroke but no fill gets a null fill style.
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		} else {
			// The id comes from the scenery's generator keyed by JsArc, and the factory builds the
			// shape from the current handle set under the Arc type name.
			String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsArc.class);
			JsArc shape = (JsArc) getShapeFactory().createShape(newId, getHandleSet(),
					"org.evdevia.sketch.shapes.entities.Arc");
			shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());
			shape.setFillStyle(getWorkbench().getActiveFillStyle());
			return shape;
		}
	}
}
