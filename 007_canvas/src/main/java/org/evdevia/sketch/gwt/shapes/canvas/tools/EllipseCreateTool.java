/*
 * Creates ellipse shapes through the three-point creation base, following the same rules as the
 * arc tool: a shape is built only when a fill style, a stroke style or both are active on the
 * workbench.
 */
package org.evdevia.sketch.gwt.shapes.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.i18n.ShapeMessages;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.EllipseHandleSet;
import org.evdevia.sketch.gwt.shapes.canvas.tools.base.AbstrCreateThreePointShapeTool;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;

public class EllipseCreateTool extends AbstrCreateThreePointShapeTool<EllipseHandleSet, JsEllipse> {

	public EllipseCreateTool(final IManipulatorDrawVisitor mdvs, final IManipulatorBoundingBoxVisitor mbbvs,
			final IExtensibleShapeFactory ishapes) {
		super(mdvs, mbbvs, ishapes);
	}

	@Override
	public void activate() {
		super.activate();
		// The warning appears only when both styles are null; either style alone is enough to
		// draw.
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			alert(ShapeMessages.INSTANCE.noFillAndStrokeHeader(), ShapeMessages.INSTANCE.noFillAndStrokeText());
		}
	}

	@Override
	protected EllipseHandleSet createHandleSet() {
		return new EllipseHandleSet();
	}

	@Override
	protected JsEllipse createShape() {
		// Returns null in the same case that activate checks. Both styles are copied even when one
		// is null, so a fill-only ellipse carries a null stroke style.
		if (getWorkbench().getActiveFillStyle() == null && getWorkbench().getActiveStrokeStyle() == null) {
			return null;
		} else {
			String newId = getWorkbench().getScenery().getIdGenerator().generateId(JsEllipse.class);
			// The cast relies on the factory returning a JsEllipse for the Ellipse type name.
			JsEllipse shape = (JsEllipse) getShapeFactory().createShape(newId, getHandleSet(),
					"org.evdevia.sketch.shapes.entities.Ellipse");
			shape.setStrokeStyle(getWorkbench().getActiveStrokeStyle());
			shape.setFillStyle(getWorkbench().getActiveFillStyle());
			return shape;
		}
	}

}
