/*
 * Declares a visitor with one callback for each shape entity type in this module, so an
 * implementation gets each shape already typed as its concrete class. All callbacks return
 * nothing, so any result has to be kept in the visitor's own fields.
 */
package org.evdevia.sketch.gwt.shapes.visitors;

import org.evdevia.sketch.gwt.entities.visitors.JsShapeVisitorExtension;
import org.evdevia.sketch.gwt.shapes.entities.JsArc;
import org.evdevia.sketch.gwt.shapes.entities.JsArrow;
import org.evdevia.sketch.gwt.shapes.entities.JsArrowPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsEllipse;
import org.evdevia.sketch.gwt.shapes.entities.JsImage;
import org.evdevia.sketch.gwt.shapes.entities.JsLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolyLine;
import org.evdevia.sketch.gwt.shapes.entities.JsPolypoint;
import org.evdevia.sketch.gwt.shapes.entities.JsRectangle;
import org.evdevia.sketch.gwt.shapes.entities.JsStyledPoint;
import org.evdevia.sketch.gwt.shapes.entities.JsText;

/**
 * Extending JsShapeVisitorExtension lets an implementation be passed wherever that extension type
 * is expected.
 */
public interface JsVisibleShapesVisitor extends JsShapeVisitorExtension {

	/**
	 * A string key for this extension; as an interface field it is implicitly static and final.
	 */
	public static final String EXTENSION_KEY = "visibleShapesVisitor";
	
	void visitArc(JsArc arc);

	void visitRectangle(JsRectangle rect);

	void visitEllipse(JsEllipse ellipse);

	void visitLine(JsLine line);

	void visitImage(JsImage image);

	void visitText(JsText text);

	void visitArrow(JsArrow arrow);

	void visitPolypoint(JsPolypoint polypoint);
	
	void visitStyledPoint(JsStyledPoint styledPoint);

	void visitArrowPoint(JsArrowPoint arrowPoint);

	/**
	 * The parameter name differs in style from the others, but callers only see the type.
	 */
	void visitPolyLine(JsPolyLine jsPolyLine);

}
