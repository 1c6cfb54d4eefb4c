/*
 * Applies the transformation matrix held by a base EntitiesTransformVisitor to scientific shapes,
 * and expresses each new geometry as property-change commands raised on the shape. The constructor
 * registers the instance as an extension of the base visitor. Each visit reads the matrix from the
 * base visitor when it runs. Graphs move their two corner points, while tables also rescale column
 * widths or row heights to the new extent. The other shape kinds are left unchanged here.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.JsArrayNumber;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesTransformVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.CompoundShapeCommand;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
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

public class ScientificTransformVisitorImpl implements JsScientificShapesVisitor {

	/**
	 * Supplies the current transformation matrix, and is also what getExtensibleVisitor returns.
	 */
	private EntitiesTransformVisitor baseVisitor;

	public ScientificTransformVisitorImpl(EntitiesTransformVisitor bv) {
		this.baseVisitor = bv;
		// The tree-widget visitor registers under this same key on its own base visitor.
		baseVisitor.setExtension("scientificShapesVisitor", this);
	}

	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	/**
	 * Axes, captions, datasets and grid metrics get no geometry change from this visitor.
	 */
	@Override
	public void visitAxis(JsAxis axis) {
	}

	@Override
	public void visitCaption(JsCaption caption) {
	}

	@Override
	public void visitDataSet(JsDataSet dataset) {
	}

	@Override
	public void visitGraph(JsGraph graph) {
		JsTransformationMatrix m = baseVisitor.getTransformationMatrix();
		// Both corner updates are grouped into one compound command, which is raised as a single
		// change event on the graph.
		JsAbstrShape
				.raiseChangeEvent(
						graph,
						new CompoundShapeCommand(
								new ShapeCmd[] {
										new ChangeObjectPropertyCmd(graph, "p1", m.transform(graph.getP1())),
										new ChangeObjectPropertyCmd(graph, "p2", m.transform(graph.getP2())), }));
	}

	@Override
	public void visitGridMetric(JsGridMetric gridMetric) {
	}

	@Override
	public void visitTable(JsTable table) {
		JsTransformationMatrix m = baseVisitor.getTransformationMatrix();
		JsPoint newP1 = m.transform(table.getP1());
		JsPoint newP2 = m.transform(table.getP2());
		ShapeCmd changeGeometryCmd;

		// The fold-out direction picks the axis to rescale. "up" or "down" scales column widths
		// horizontally. Any other value, including null, scales row heights vertically; null is
		// safe to test because equals is called on the literal.
		if ("up".equals(table.getFoldoutDirection()) || "down".equals(table.getFoldoutDirection())) {
			// The factor is the new width over the old width. getP1 and getP2 still return the old
			// points because the commands have not been raised yet. Example: old x 0..200 and new
			// x 0..300 give 1.5, so widths [50, 150] become [75, 225].
			final double factorX = (newP2.getX() - newP1.getX()) / (table.getP2().getX() - table.getP1().getX());
			// The results go into a new array filled by index, so the table's current widths are
			// not written in place.
			final JsArrayNumber newCols = (JsArrayNumber) JsArrayNumber.createArray();
			for (int c = 0; c < table.getColWidths().length(); ++c) {
				newCols.set(c, table.getColWidths().get(c) * factorX);
			}
			changeGeometryCmd = new ChangeObjectPropertyCmd(table, "colWidths", newCols);
		} else {
			// Uses the same ratio on the y extent; for example, an old height of 100 and a new
			// height of 50 halve every row.
			final double factorY = (newP2.getY() - newP1.getY()) / (table.getP2().getY() - table.getP1().getY());
			final JsArrayNumber newRows = (JsArrayNumber) JsArrayNumber.createArray();
			for (int r = 0; r < table.getRowHeights().length(); ++r) {
				newRows.set(r, table.getRowHeights().get(r) * factorY);
			}
			changeGeometryCmd = new ChangeObjectPropertyCmd(table, "rowHeights", newRows);
		}

		// The corner points and the rescaled size array travel in one compound command, so the
		// extent and the cell sizes change together.
		JsAbstrShape.raiseChangeEvent(
				table,
				new CompoundShapeCommand(new ShapeCmd[] {
						new ChangeObjectPropertyCmd(table, "p1", newP1),
						new ChangeObjectPropertyCmd(table, "p2", newP2), changeGeometryCmd, }));
	}

	/**
	 * Cells and borders are not transformed by this visitor.
	 */
	@Override
	public void visitCellBorder(JsCellBorder cellBorder) {
	}

	@Override
	public void visitRichtextCell(JsRichtextCell cell) {
	}

	@Override
	public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
	}

	@Override
	public void visitDataUrlCell(JsDataUrlCell cell) {
	}

	@Override
	public void visitTimeKeyCell(JsTimeKeyCell cell) {
	}

}
