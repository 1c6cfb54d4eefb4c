/*
 * Builds a graph shape through the shape factory, keyed by this tool's SHAPE_TYPE and placed by
 * the current handle set. createHandleSet provides a new GraphHandleSet, and createShape hands the
 * handle set to the factory. It then applies the workbench's active stroke style to the grid of
 * the abscissa and of each ordinate. The handle set has to be in place before createShape is
 * called.
 */
package org.evdevia.sketch.gwt.scientific.canvas.tools;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.factory.IExtensibleShapeFactory;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorDrawVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IShapeEditorVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.tools.base.AbstrCreateGraphTool;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;

public class TimeGraphCreateTool extends AbstrCreateGraphTool<GraphHandleSet> {

	/**
	 * Key passed to the shape factory to select this graph variant.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.Graph.time";

	public TimeGraphCreateTool(
			IManipulatorDrawVisitor drawVisitor,
			IManipulatorBoundingBoxVisitor bboxVisitor,
			IExtensibleShapeFactory shapeFactory,
			IShapeEditorVisitor editorVisitor) {
		super(drawVisitor, bboxVisitor, shapeFactory, editorVisitor);
	}

	@Override
	protected GraphHandleSet createHandleSet() {
		return new GraphHandleSet();
	}

	@Override
	protected JsGraph createShape() {
		// The new id comes from the scenery's generator, keyed on JsGraph.
		final String newId = getWorkbench().getScenery().getIdGenerator().
				generateId(JsGraph.class);
		final JsGraph shape = (JsGraph) getShapeFactory().createShape(newId, getHandleSet(), SHAPE_TYPE);
		shape.getAbscissa().getGridMetric().
				initStrokes(getWorkbench().getActiveStrokeStyle());
		// Repeats the abscissa styling for each ordinate, cast to JsAxis. With an empty ordinate
		// list, only the abscissa grid is styled.
		for (int i = 0; i < shape.getOrdinates().length(); i++) {
			((JsAxis) shape.getOrdinates().get(i)).getGridMetric().
					initStrokes(getWorkbench().getActiveStrokeStyle());
		}
		return shape;
	}

}
