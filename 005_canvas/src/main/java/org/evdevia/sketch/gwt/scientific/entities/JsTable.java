package org.evdevia.sketch.gwt.scientific.entities;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayNumber;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;

/**
 * A table between p1 (lower left) and p2 (upper right). The cells fill the grid of column widths
 * and row heights in reading order; the border rows alternate between the horizontal borders
 * above a row (one per column) and the vertical borders of a row (one per column and one more).
 * Tables fold out "down", "up", "left" or "right" when their data repeat rows.
 */
public class JsTable extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.Table";

	protected JsTable() {
	}

	/**
	 * A table that holds its cells and borders as their parent.
	 */
	public static JsTable getInstance(String id, JsPoint p1, JsPoint p2, String foldoutDirection, String dataOrder, int headerLines,
			JsArrayNumber colWidths, JsArrayNumber rowHeights, JsArray<JsAbstrTableCell> cells,
			JsArray<JsArray<JsCellBorder>> cellBorders) {
		final JsTable table = getDraftInstance(id, p1, p2, foldoutDirection, dataOrder, headerLines, colWidths, rowHeights, cells,
				cellBorders);
		table.adoptParts();
		return table;
	}

	/**
	 * The state of a table being edited: the parts keep their parent.
	 */
	public static native JsTable getDraftInstance(String id, JsPoint p1, JsPoint p2, String foldoutDirection, String dataOrder,
			int headerLines, JsArrayNumber colWidths, JsArrayNumber rowHeights, JsArray<JsAbstrTableCell> cells,
			JsArray<JsArray<JsCellBorder>> cellBorders) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsTable::SHAPE_TYPE,
			id : id,
			p1 : p1,
			p2 : p2,
			foldoutDirection : foldoutDirection,
			dataOrder : dataOrder,
			headerLines : headerLines,
			colWidths : colWidths,
			rowHeights : rowHeights,
			cells : cells,
			cellBorders : cellBorders
		};
	}-*/;

	/**
	 * Makes this table the parent of its cells, their inner borders and its borders.
	 */
	public final native void adoptParts() /*-{
		for (var i = 0; i < this.cells.length; i++) {
			this.cells[i].parent = this;
			if (this.cells[i].innerBorder != null)
				this.cells[i].innerBorder.parent = this.cells[i];
		}
		for (var r = 0; r < this.cellBorders.length; r++)
			for (var c = 0; c < this.cellBorders[r].length; c++)
				if (this.cellBorders[r][c] != null)
					this.cellBorders[r][c].parent = this;
	}-*/;

	public final native JsPoint getP1() /*-{
		return this.p1;
	}-*/;

	public final native JsPoint getP2() /*-{
		return this.p2;
	}-*/;

	public final native String getFoldoutDirection() /*-{
		return this.foldoutDirection;
	}-*/;

	public final native String getDataOrder() /*-{
		return this.dataOrder;
	}-*/;

	public final native int getHeaderLines() /*-{
		return this.headerLines;
	}-*/;

	public final native JsArrayNumber getColWidths() /*-{
		return this.colWidths;
	}-*/;

	public final native JsArrayNumber getRowHeights() /*-{
		return this.rowHeights;
	}-*/;

	public final native JsArray<JsAbstrTableCell> getCells() /*-{
		return this.cells;
	}-*/;

	public final native JsArray<JsArray<JsCellBorder>> getCellBorders() /*-{
		return this.cellBorders;
	}-*/;
}
