/*
 * Adapts scientific shapes (axes, captions, data sets, graphs, tables and cells) to an
 * EntitiesDistanceVisitor by forwarding calls to it. Every visit except grid metrics first calls
 * switchToParentScope on the visited shape. Only graphs and tables go further and pass rectangle
 * corner points to rectDistance. The constructor registers this object on the base visitor, and
 * getExtensibleVisitor returns that same base visitor.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDistanceVisitor;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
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
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

public class ScientificDistanceVisitorImpl implements JsScientificShapesVisitor {

	/**
	 * Shared base visitor that receives every scope switch and rectangle call made here.
	 */
	private final EntitiesDistanceVisitor baseVisitor;
	
	public ScientificDistanceVisitorImpl(EntitiesDistanceVisitor visitor) {
		baseVisitor = visitor;
		// Registers this instance under the key "scientificShapesVisitor" on the base visitor it
		// wraps.
		baseVisitor.setExtension("scientificShapesVisitor", this);
	}
	
	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	@Override
	public void visitAxis(JsAxis axis) {
		// Axis, caption, data set, cell border and cell visits only switch scope and add no
		// geometry of their own.
		baseVisitor.switchToParentScope(axis);
	}

	@Override
	public void visitCaption(JsCaption caption) {
		baseVisitor.switchToParentScope(caption);
	}

	@Override
	public void visitDataSet(JsDataSet dataset) {
		baseVisitor.switchToParentScope(dataset);
	}

	@Override
	public void visitGraph(JsGraph graph) {
		baseVisitor.switchToParentScope(graph);
		// The graph body is sent as the rectangle spanned by its P1 and P2 corners.
		baseVisitor.rectDistance(graph.getP1(), graph.getP2(), true);
		if (graph.isShowLegends()) {
			// The legend box runs from the legend point to the point offset by +width in x and
			// -height in y, so a legend at (10, 50) with width 30 and height 20 gives the corner
			// (40, 30).
			baseVisitor.rectDistance(
					graph.getLegendPoint(), 
					JsPoint.newInstance(
							graph.getLegendPoint().getX() + graph.getLegendWidth(), 
							graph.getLegendPoint().getY() - graph.getLegendHeight()),
					true);
		}
	}

	@Override
	public void visitGridMetric(JsGridMetric gridMetric) {
	}

	@Override
	public void visitTable(JsTable table) {
		baseVisitor.switchToParentScope(table);
		// A table is measured only as the rectangle between its P1 and P2 corners, with no
		// per-cell geometry.
		baseVisitor.rectDistance(table.getP1(), table.getP2(), true);
	}

	@Override
	public void visitCellBorder(JsCellBorder cellBorder) {
		baseVisitor.switchToParentScope(cellBorder);
	}

	@Override
	public void visitRichtextCell(JsRichtextCell cell) {
		baseVisitor.switchToParentScope(cell);
	}

	@Override
	public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
		baseVisitor.switchToParentScope(cell);
	}

	@Override
	public void visitDataUrlCell(JsDataUrlCell cell) {
		baseVisitor.switchToParentScope(cell);
	}

	@Override
	public void visitTimeKeyCell(JsTimeKeyCell cell) {
		baseVisitor.switchToParentScope(cell);
	}

}
