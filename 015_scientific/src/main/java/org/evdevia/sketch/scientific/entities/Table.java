/*
 * Holds a table's corners, grid sizes, border matrix, cells, foldout direction, data order and
 * header line count. The copy constructor rebuilds every list so the copy can be edited on its
 * own, and clone uses it. equals and hashCode cover all nine fields, comparing lists element by
 * element and direction and data order by identity.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.types.DataOrder;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * A table in the box P1..P2: a grid of column widths and row heights, the cells laid out on it row
 * by row, and the border matrix (2 * rows + 1 rows: even rows hold the horizontal borders, one per
 * column; odd rows the vertical ones, columns + 1). Rows of data cells repeat in the foldout
 * direction, after the header lines, in the data order. All lists start empty.
 */
public class Table extends AbstrScientificShape {

	private static final long serialVersionUID = -3066616410719569384L;

	private Point p1;
	private Point p2;
	/**
	 * With 2 rows and 3 columns, the border matrix has 5 rows: rows 0, 2 and 4 hold 3 horizontal
	 * borders each, and rows 1 and 3 hold 4 vertical borders each.
	 */
	private List<Double> columnWidths = new ArrayList<>();
	private List<Double> rowHeights = new ArrayList<>();
	private List<List<TableCellBorder>> cellBorders = new ArrayList<>();
	/**
	 * Holds any AbstrTableCell subtype; each cell is copied by its own clone, so it copies its
	 * content as its class defines.
	 */
	private List<AbstrTableCell<?>> cells = new ArrayList<>();
	private FoldoutDirection direction;
	private DataOrder dataOrder;
	/**
	 * Starts at 0, so a new table has no header lines.
	 */
	private int headerLines;

	public Table() {
	}

	public Table(String id) {
		super(id);
	}

	/**
	 * Deep copy: points, borders and cells are copied.
	 */
	public Table(Table other) throws CloneNotSupportedException {
		super(other);
		this.p1 = other.p1 == null ? null : new Point(other.p1);
		this.p2 = other.p2 == null ? null : new Point(other.p2);
		// The Double values are immutable, so a new list is a full copy; the source lists must be
		// non-null.
		this.columnWidths = new ArrayList<>(other.columnWidths);
		this.rowHeights = new ArrayList<>(other.rowHeights);
		this.cellBorders = new ArrayList<>();
		// Each border row is rebuilt, and null entries stay null in the same place, so the shape
		// of the matrix is kept.
		for (List<TableCellBorder> row : other.cellBorders) {
			List<TableCellBorder> r = new ArrayList<>();
			for (TableCellBorder b : row)
				r.add(b == null ? null : new TableCellBorder(b));
			this.cellBorders.add(r);
		}
		this.cells = new ArrayList<>();
		// Unlike border entries, cells must not be null, since each one is cloned.
		for (AbstrTableCell<?> c : other.cells)
			this.cells.add((AbstrTableCell<?>) c.clone());
		// Direction and data order are shared by reference and compared by identity in equals.
		this.direction = other.direction;
		this.dataOrder = other.dataOrder;
		this.headerLines = other.headerLines;
	}

	public Point getP1() {
		return p1;
	}

	public void setP1(Point p1) {
		this.p1 = p1;
	}

	public Point getP2() {
		return p2;
	}

	public void setP2(Point p2) {
		this.p2 = p2;
	}

	public List<Double> getColumnWidths() {
		return columnWidths;
	}

	public void setColumnWidths(List<Double> columnWidths) {
		this.columnWidths = columnWidths;
	}

	public List<Double> getRowHeights() {
		return rowHeights;
	}

	public void setRowHeights(List<Double> rowHeights) {
		this.rowHeights = rowHeights;
	}

	public List<List<TableCellBorder>> getCellBorders() {
		return cellBorders;
	}

	public void setCellBorders(List<List<TableCellBorder>> cellBorders) {
		this.cellBorders = cellBorders;
	}

	public List<AbstrTableCell<?>> getCells() {
		return cells;
	}

	public void setCells(List<AbstrTableCell<?>> cells) {
		this.cells = cells;
	}

	public FoldoutDirection getDirection() {
		return direction;
	}

	public void setDirection(FoldoutDirection direction) {
		this.direction = direction;
	}

	public DataOrder getDataOrder() {
		return dataOrder;
	}

	public void setDataOrder(DataOrder dataOrder) {
		this.dataOrder = dataOrder;
	}

	public int getHeaderLines() {
		return headerLines;
	}

	public void setHeaderLines(int headerLines) {
		this.headerLines = headerLines;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from the copy constructor and is passed to checkForEqualClone before it
		// is returned.
		Table clone = new Table(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.TABLE;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), p1, p2, columnWidths, rowHeights, cellBorders, cells, direction, dataOrder, headerLines);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes obj is a Table once super.equals has returned true.
		Table other = (Table) obj;
		return Objects.equals(p1, other.p1) && Objects.equals(p2, other.p2) && Objects.equals(columnWidths, other.columnWidths)
				&& Objects.equals(rowHeights, other.rowHeights) && Objects.equals(cellBorders, other.cellBorders)
				&& Objects.equals(cells, other.cells) && direction == other.direction && dataOrder == other.dataOrder
				&& headerLines == other.headerLines;
	}
}
