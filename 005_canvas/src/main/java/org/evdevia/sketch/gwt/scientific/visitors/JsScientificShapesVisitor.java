/*
 * Declares one visit method for each scientific shape type; JsScientificShapesDispatcher calls the
 * one that matches a shape's type string. An implementation is found through EXTENSION_KEY, under
 * which ScientificShapeSerializer registers itself with its EntitiesSerializer.
 */
package org.evdevia.sketch.gwt.scientific.visitors;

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
 * Visitor extension for graphs, tables and their parts; an extensible visitor reaches it under
 * EXTENSION_KEY.
 */
public interface JsScientificShapesVisitor extends JsShapeVisitorExtension {

	/**
	 * The dispatcher's registrations and ScientificShapeSerializer's setExtension call both use
	 * this value, so changing it changes both.
	 */
	public static final String EXTENSION_KEY = "scientificShapesVisitor";

	void visitAxis(JsAxis axis);

	void visitCaption(JsCaption caption);

	void visitDataSet(JsDataSet dataset);

	void visitGraph(JsGraph graph);

	void visitGridMetric(JsGridMetric gridMetric);

	void visitTable(JsTable table);

	void visitCellBorder(JsCellBorder cellBorder);

	void visitRichtextCell(JsRichtextCell cell);

	void visitRichtextUrlCell(JsRichtextUrlCell cell);

	void visitDataUrlCell(JsDataUrlCell cell);

	void visitTimeKeyCell(JsTimeKeyCell cell);
}
