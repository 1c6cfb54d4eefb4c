/*
 * Routes shapes of the nine visible shape types to the matching visit method of a
 * JsVisibleShapesVisitor. When the module loads, this one instance registers itself with the shape
 * dispatch for each type under that visitor's extension key. dispatch then receives that extension
 * and a shape, reads the shape's type string, and calls the matching visit method with the shape
 * cast to its overlay type.
 */
package org.evdevia.sketch.gwt.shapes.visitors;

import com.google.gwt.core.client.EntryPoint;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeDispatch;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeVisitorExtension;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;

/**
 * Registers the visible shapes with the shape dispatch when the module loads: a visitor visits
 * them through its extension under JsVisibleShapesVisitor.EXTENSION_KEY.
 */
public class JsVisibleShapesDispatcher implements EntryPoint, JsShapeDispatch.Dispatcher {
	/**
	 * A type must appear both here and in dispatch; a type listed only here is registered but
	 * visits nothing.
	 */
	private static final String[] SHAPE_TYPES = { JsArc.SHAPE_TYPE, JsArrow.SHAPE_TYPE, JsEllipse.SHAPE_TYPE, JsImage.SHAPE_TYPE,
			JsLine.SHAPE_TYPE, JsPolyLine.SHAPE_TYPE, JsRectangle.SHAPE_TYPE, JsStyledPoint.SHAPE_TYPE, JsText.SHAPE_TYPE };

	@Override
	public void onModuleLoad() {
		for (String type : SHAPE_TYPES)
			JsShapeDispatch.register(type, JsVisibleShapesVisitor.EXTENSION_KEY, this);
	}

	@Override
	public void dispatch(JsShapeVisitorExtension extension, JsAbstrShape shape) {
		// The cast assumes the dispatch hands over the extension registered under
		// JsVisibleShapesVisitor.EXTENSION_KEY.
		final JsVisibleShapesVisitor visitor = (JsVisibleShapesVisitor) extension;
		final String type = shape.getShapeType();
		// Each constant is compared against the type, so a null type matches nothing instead of
		// throwing, and an unknown type falls through without a visit.
		if (JsArc.SHAPE_TYPE.equals(type))
			visitor.visitArc((JsArc) shape);
		else if (JsArrow.SHAPE_TYPE.equals(type))
			visitor.visitArrow((JsArrow) shape);
		else if (JsEllipse.SHAPE_TYPE.equals(type))
			visitor.visitEllipse((JsEllipse) shape);
		else if (JsImage.SHAPE_TYPE.equals(type))
			visitor.visitImage((JsImage) shape);
		else if (JsLine.SHAPE_TYPE.equals(type))
			visitor.visitLine((JsLine) shape);
		else if (JsPolyLine.SHAPE_TYPE.equals(type))
			visitor.visitPolyLine((JsPolyLine) shape);
		else if (JsRectangle.SHAPE_TYPE.equals(type))
			visitor.visitRectangle((JsRectangle) shape);
		else if (JsStyledPoint.SHAPE_TYPE.equals(type))
			visitor.visitStyledPoint((JsStyledPoint) shape);
		else if (JsText.SHAPE_TYPE.equals(type))
			visitor.visitText((JsText) shape);
	}
}
