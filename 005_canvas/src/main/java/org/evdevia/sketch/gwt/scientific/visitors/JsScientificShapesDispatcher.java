/*
 * Registers each scientific shape type with JsShapeDispatch when the module loads, naming this
 * class as the dispatcher for the JsScientificShapesVisitor extension key. dispatch receives an
 * extension and a shape, casts the extension to JsScientificShapesVisitor and calls the visit
 * method that matches the shape's type string. The SHAPE_TYPES list and the branches in dispatch
 * cover the same eleven types.
 */
package org.evdevia.sketch.gwt.scientific.visitors;

import com.google.gwt.core.client.EntryPoint;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeDispatch;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeVisitorExtension;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;

/**
 * Registers graphs, tables and their parts with the shape dispatch when the module loads: a
 * visitor visits them through its extension under JsScientificShapesVisitor.EXTENSION_KEY.
 */
public class JsScientificShapesDispatcher implements EntryPoint, JsShapeDispatch.Dispatcher {
	/**
	 * Must stay in step with the branches in dispatch, because a registered type that has no
	 * branch reaches dispatch and is silently ignored.
	 */
	private static final String[] SHAPE_TYPES = { JsAxis.SHAPE_TYPE, JsCaption.SHAPE_TYPE, JsCellBorder.SHAPE_TYPE, JsDataSet.SHAPE_TYPE,
			JsDataUrlCell.SHAPE_TYPE, JsGraph.SHAPE_TYPE, JsGridMetric.SHAPE_TYPE, JsRichtextCell.SHAPE_TYPE, JsRichtextUrlCell.SHAPE_TYPE,
			JsTable.SHAPE_TYPE, JsTimeKeyCell.SHAPE_TYPE };

	@Override
	public void onModuleLoad() {
		for (String type : SHAPE_TYPES)
			JsShapeDispatch.register(type, JsScientificShapesVisitor.EXTENSION_KEY, this);
	}

	@Override
	public void dispatch(JsShapeVisitorExtension extension, JsAbstrShape shape) {
		// Throws ClassCastException if whatever is registered under the key does not implement
		// JsScientificShapesVisitor.
		final JsScientificShapesVisitor visitor = (JsScientificShapesVisitor) extension;
		final String type = shape.getShapeType();
		// The constant is on the left of equals, so a null or unknown type matches no branch and
		// no visit method is called.
		if (JsAxis.SHAPE_TYPE.equals(type))
			visitor.visitAxis((JsAxis) shape);
		else if (JsCaption.SHAPE_TYPE.equals(type))
			visitor.visitCaption((JsCaption) shape);
		else if (JsCellBorder.SHAPE_TYPE.equals(type))
			visitor.visitCellBorder((JsCellBorder) shape);
		else if (JsDataSet.SHAPE_TYPE.equals(type))
			visitor.visitDataSet((JsDataSet) shape);
		else if (JsDataUrlCell.SHAPE_TYPE.equals(type))
			visitor.visitDataUrlCell((JsDataUrlCell) shape);
		else if (JsGraph.SHAPE_TYPE.equals(type))
			visitor.visitGraph((JsGraph) shape);
		else if (JsGridMetric.SHAPE_TYPE.equals(type))
			visitor.visitGridMetric((JsGridMetric) shape);
		else if (JsRichtextCell.SHAPE_TYPE.equals(type))
			visitor.visitRichtextCell((JsRichtextCell) shape);
		else if (JsRichtextUrlCell.SHAPE_TYPE.equals(type))
			visitor.visitRichtextUrlCell((JsRichtextUrlCell) shape);
		else if (JsTable.SHAPE_TYPE.equals(type))
			visitor.visitTable((JsTable) shape);
		else if (JsTimeKeyCell.SHAPE_TYPE.equals(type))
			visitor.visitTimeKeyCell((JsTimeKeyCell) shape);
	}
}
