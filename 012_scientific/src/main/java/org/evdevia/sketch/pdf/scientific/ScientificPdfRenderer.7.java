package org.evdevia.sketch.pdf.scientific;

import java.util.List;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visitor for scientific shapes; table rendering sets the rectangle in p1X, p1Y, p2X, p2Y before
 * each accept call on a cell or border.
 */
public class ScientificPdfRenderer implements ScientificShapeVisitor  {
	private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);
	protected Point currentP1;
	protected Point currentP2;
	private double p1X, p1Y, p2X, p2Y;
	private void decrement2YByRowHeight(Table table, FoldoutDirection foldoutDirection, int row) {
		// Vertical foldout rows stack downward by lowering p2Y; horizontal ones stack rightward by
		// raising p1X.
		if (isVerticalFoldout(foldoutDirection))
			p2Y -= getRowHeight(table,foldoutDirection,row);
		else if (isHorizontalFoldout(foldoutDirection))
			p1X += getRowHeight(table,foldoutDirection,row);
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	
	private void initialize1XForBorderLoop(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection))
			p1X = currentP1.getX();
		else if (isHorizontalFoldout(foldoutDirection))
			p2X = currentP1.getX();
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	private void initialize1YForBorderLoop(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection))
			p1Y = currentP2.getY();
		else if (isHorizontalFoldout(foldoutDirection))
			p2Y = currentP2.getY();
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	/**
	 * Uses the table's own foldout direction.
	 */
	protected void renderHTablePartitionDown(Table table, int rowZero, int rown, int cell0, boolean first, boolean last) throws Exception {
		renderHTablePartitionDown(table, rowZero, rown, cell0, first, last, table.getDirection());
	}
	
	/**
	 * Renders rows row0 up to, not including, rown, taking cells in order from cell0 and skipping
	 * columns still covered from earlier rows. first and last say whether the partition begins or
	 * ends the table. A direction other than UP, DOWN, LEFT or RIGHT, null included, throws
	 * IllegalArgumentException.
	 */
	protected void renderHTablePartitionDown(Table table, int row0, int rown, int cell0, boolean first, boolean last, FoldoutDirection foldoutDirection) throws Exception {
		if (log.isDebugEnabled())
			log.debug("Called renderHTablePartitionDown for row0 = "+row0+", rown = " + rown + ", cell0 = "+cell0+", first = "+first+", last = "+last);
		int cellIndex = cell0;
		int [] coverage = constructEmptyCoverageArray(table, foldoutDirection);
		TableCellBorder [] innerBorder = initializeInnerBorder(table, last, foldoutDirection);
		initialize2YForRowLoop(foldoutDirection);
		if (log.isDebugEnabled())
			log.debug("Render: After initialize2YForRowLoop: p1 = ("+p1X+", "+p1Y+"), p2 = ("+p2X+", "+p2Y+")");
		List<AbstrTableCell<?>> cells = table.getCells();
		List<List<TableCellBorder>> cellBorders = table.getCellBorders();
		TableCellBorder [] innerBorders = initializeInnerBorders(table, foldoutDirection);
		for (int rowIndex = row0 ; rowIndex < rown ; ++rowIndex) {
			initialize1XForColumnLoop(foldoutDirection);
			printPointMessage("==> After initialize1XForColumnLoop:","rowIndex", "" + rowIndex);
			int numberOfColumns = getNumberOfColumns(table, foldoutDirection);
			for (int columnIndex = 0 ; columnIndex < numberOfColumns ; ) {
				// coverage counts how many more rows a column stays taken by a cell placed
				// earlier. A cell with rowSpan 3 sets 3; the next two rows see 2 and 1 and skip
				// the column; after that it is free.
				if (coverage[columnIndex] > 0) {
					increment1XByColumnWidth(table, foldoutDirection, columnIndex);
					++columnIndex;
					printPointMessage("==> Cell covered by multi-row cell from prev. row","columnIndex", "" + columnIndex);
					continue;
				}
				// Once the cell list is used up the remaining columns stay empty; the mark of 1
				// expires at the end of this row.
				if (cellIndex >= cells.size()) {
					coverage[columnIndex] = 1;
					if (innerBorder != null)
						innerBorder[columnIndex] = null;
					increment1XByColumnWidth(table, foldoutDirection, columnIndex);
					printPointMessage("==> No cells left, after increment1XByColumnWidth:","columnIndex", "" + columnIndex);
					++columnIndex;
					continue;
				}
				AbstrTableCell<?> cell = cells.get(cellIndex);
				int colSpan = getColumnSpan(table, foldoutDirection, cell);
				int rowSpan = getRowSpan(table, foldoutDirection, cell);
				// Each column keeps the first non-null inner border it gets; the slot is refilled
				// only while it is still null.
				if (innerBorders[columnIndex] == null) {
					for (int currColumnIndex = columnIndex ; currColumnIndex < columnIndex +  colSpan; ++currColumnIndex) {
						if (cell instanceof DataUrlTableCell)
							innerBorders[currColumnIndex] = ((DataUrlTableCell) cell).getInnerBorder();
						else if (cell instanceof TimeKeyTableCell)
							innerBorders[currColumnIndex] = ((TimeKeyTableCell) cell).getInnerBorder();
						else
							innerBorders[currColumnIndex] = null;
					}
				}
				++cellIndex;
				initialize2XForCellRender(foldoutDirection);
				printPointMessage("==> After initialize2XForCellRender:","cellIndex", ""+cellIndex);
				// The spanned columns must lie inside the column count, or coverage is indexed
				// past its end.
				for (int currColumnIndex = columnIndex ; currColumnIndex < columnIndex +  colSpan; ++currColumnIndex) {
					coverage[currColumnIndex] = rowSpan;
					if (innerBorder != null) {
						if (cell instanceof DataUrlTableCell)
							innerBorder[currColumnIndex] = ((DataUrlTableCell) cell).getInnerBorder();
						else if (cell instanceof TimeKeyTableCell)
							innerBorder[currColumnIndex] = ((TimeKeyTableCell) cell).getInnerBorder();
						else
							innerBorder[currColumnIndex] = null;
					}
					increment2XByCellWidth(table, foldoutDirection,
							currColumnIndex);
					printPointMessage("==> After increment2XByCellWidth:","currColumnIndex", ""+currColumnIndex);
				}
				initialize1YForCellRender(foldoutDirection);
				printPointMessage("==> After initialize1YForCellRender:",null,null);
				// The rectangle grows over every spanned row and column, so a multi-row cell is
				// drawn once at full size.
				for (int currRowIndex = rowIndex ; currRowIndex < rowIndex + rowSpan ; ++currRowIndex) {
					decrement1YByCellHeight(table, foldoutDirection, currRowIndex);
					printPointMessage("==> After decrement1YByCellHeight:","currRowIndex", ""+currRowIndex);
				}
				// .. and now draw ...
				printPointMessage("==> Painting with",null,null);
				// Saved before the cell is visited. Each border below moves one coordinate onto
				// the opposite edge so the rectangle becomes that edge's line. Only that
				// coordinate is restored afterwards.
				double prev1x = p1X, prev1y = p1Y, prev2x = p2X, prev2y = p2Y;
				TableCellBorder currentInnerBorder = innerBorders[columnIndex];
				cell.accept(this);
				// The top edge is a cut only in the first row of a partition that is not the
				// first. The bottom edge is a cut only in the last row of a partition that is not
				// the last.
				TableCellBorder topBorder = getTopBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,!first && rowIndex == row0);
				if (topBorder != null) {
					p1Y = prev2y;
					topBorder.accept(this);
					p1Y = prev1y;
				}
				TableCellBorder bottomBorder = getBottomBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,rowSpan,!last && rowIndex == rown - 1);
				if (bottomBorder != null) {
					p2Y = prev1y;
					bottomBorder.accept(this);
					p2Y = prev2y;
				}
				TableCellBorder leftBorder = getLeftBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,!first && rowIndex == row0);
				if (leftBorder != null) {
					p2X = prev1x;
					leftBorder.accept(this);
					p2X = prev2x;
				}
				TableCellBorder rightBorder = getRightBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,colSpan,!last && rowIndex == rown - 1);
				if (rightBorder != null) {
					p1X = prev2x;
					rightBorder.accept(this);
					p1X = prev1x;
				}
				increment1XToEndOfCell(foldoutDirection);
				columnIndex += colSpan;
				printPointMessage("==> After increment1XToEndOfCell:","columnIndex", ""+columnIndex);
			}
			// Counting down ends one row of coverage; free columns drop below zero, which the > 0
			// test still treats as free.
			for (int columnIndex = 0 ; columnIndex < getNumberOfColumns(table, foldoutDirection) ; ++columnIndex)
				--coverage[columnIndex];
			decrement2YByRowHeight(table, foldoutDirection, rowIndex);
			printPointMessage("==> Advancing in Y direction, after decrement2YByRowHeight:", "rowIndex", ""+rowIndex);
		}
		// Leaves the start corner at currentP1's X and currentP2's Y for the border loop.
		initialize1XForBorderLoop(foldoutDirection);
		initialize1YForBorderLoop(foldoutDirection);
	}
	private void printPointMessage(String prefix, String extraVariable, String extraValue) {
		if (log.isDebugEnabled()) {
			String extraMessage = extraVariable != null ? " " + extraVariable + " = " + extraValue : ""; 
			log.debug(prefix+" p1 = ("+p1X+", "+p1Y+"), p2 = ("+p2X+", "+p2Y+")" + extraMessage);
		}
	}
	private int getBorderX(FoldoutDirection foldoutDirection, int columnIndex, int rowIndex) {
		// In a horizontal foldout the rows run along X, so grid coordinates are swapped before the
		// border lists are indexed.
		if (isVerticalFoldout(foldoutDirection))
			return columnIndex;
		else if (isHorizontalFoldout(foldoutDirection))
			return rowIndex;
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	private int getBorderY(FoldoutDirection foldoutDirection, int columnIndex, int rowIndex) {
		if (isVerticalFoldout(foldoutDirection))
			return rowIndex;
		else if (isHorizontalFoldout(foldoutDirection))
			return columnIndex;
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	private TableCellBorder getTopBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex);
		int borderY = getBorderY(foldoutDirection, columnIndex, rowIndex);
		// Horizontal border lines sit on even rows and vertical ones on odd rows, so the top edge
		// of grid row y is row 2*y; e.g. a cell at column 3, row 2 reads cellBorders[4][3].
		int indexX = borderX, indexY = borderY * 2;
		// At a partition cut the cell's inner border replaces the stored one; in a vertical
		// foldout only top and bottom edges can be cuts.
		if (isVerticalFoldout(foldoutDirection) && recognizeInnerBorder ) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as top    border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Top border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as top    border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	private TableCellBorder getBottomBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, int rowSpan, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex);
		int borderY = getBorderY(foldoutDirection, columnIndex, rowIndex );
		// The bottom edge lies below the last spanned row: a cell at row 1 with rowSpan 3 reads
		// border row (1+3)*2 = 8.
		int indexX = borderX, indexY = (borderY + rowSpan) * 2;		
		if (isVerticalFoldout(foldoutDirection) && recognizeInnerBorder) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as bottom border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Bottom border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as bottom border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	private TableCellBorder getLeftBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex );
		int borderY = getBorderY(foldoutDirection, columnIndex, rowIndex );
		// Vertical borders of grid row y sit on odd row 2*y+1, one entry per column edge, so the
		// left edge uses the cell's own column index.
		int indexX = borderX, indexY = borderY * 2 + 1;
		// In a horizontal foldout rows advance along X, so the cut edges are the left and right
		// ones.
		if (isHorizontalFoldout(foldoutDirection) && recognizeInnerBorder) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as left   border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Left border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as left   border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	private TableCellBorder getRightBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, int colSpan, boolean recognizeInnerBorder) {
		// The right edge follows the last spanned column: column 2 with colSpan 2 reads
		// cellBorders[2*y+1][4].
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex ), borderY = getBorderY(foldoutDirection, columnIndex, rowIndex ), indexX = borderX + colSpan, indexY = borderY * 2 + 1; 
		if (isHorizontalFoldout(foldoutDirection) && recognizeInnerBorder) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as right  border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Right border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as right  border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	private TableCellBorder[] initializeInnerBorders(Table table, FoldoutDirection foldoutDirection) {
		return new TableCellBorder[getNumberOfColumns(table, foldoutDirection)];
	}

	private TableCellBorder[] initializeInnerBorder(Table table,
			boolean last, FoldoutDirection foldoutDirection) {
		TableCellBorder [] innerBorder;
		if (last)
			innerBorder = null;
		else
			innerBorder = new TableCellBorder[getNumberOfColumns(table, foldoutDirection)];
		return innerBorder;
	}

	private void renderBordersForVerticalFoldout(Table table, TableCellBorder[] innerBorder, int row0, int rown, boolean first) throws Exception {
		p1X = currentP1.getX();
		p1Y = currentP2.getY();
		if (log.isDebugEnabled())
			log.debug("Starting renderBordersForVerticalFoldout with this.p1X = "+p1X+", this.p1Y = "+p1Y);
		// A partition that is not the first starts at the odd row. This skips line row0*2, which
		// the previous partition drew as its bottom line, since r <= rown*2 is inclusive.
		for (int r = first ? row0*2 : row0*2+1 ; r < table.getCellBorders().size() && r <= rown*2 ; ++r) {
			List<TableCellBorder> row = table.getCellBorders().get(r);
			if (log.isDebugEnabled())
				log.debug("==> Processing r = "+r);
			double rowHeight = 0;
			// Odd rows hold vertical borders one row high; even rows are horizontal lines of
			// height 0.
			if (r%2 == 1) {
				rowHeight = table.getRowHeights().get(r/2);
				p1Y -= rowHeight;
				if (log.isDebugEnabled())
					log.debug("====> Setting rowHeight to "+rowHeight+", decrementing this.p1Y to "+p1Y);
			}
			if (log.isDebugEnabled())
				log.debug("==> Starting b loop with startB = 0, endB = "+(row.size()-1));
			for (int b = 0 ; b < row.size() ; ++b) {
				TableCellBorder border;
				// Only the partition's bottom line takes inner borders, and only in columns where
				// one is set.
				if (innerBorder != null && r == rown*2 && b < innerBorder.length && innerBorder[b] != null) {
					border = innerBorder[b];
					if (log.isDebugEnabled())
						log.debug("==> Starting b loop with startB = 0, endB = "+(row.size()-1));
				}
				else {
					border = row.get(b);
					if (log.isDebugEnabled())
						log.debug("====> Using cell border for r = "+r+" and b = "+b);
				}
				double colWidth = 0;
				if (r%2 == 0) {
					colWidth = table.getColumnWidths().get(b);
				}
				// On odd rows colWidth is 0 here, so p2X equals p1X and the border is a vertical
				// line.
				p2X = p1X + colWidth;
				p2Y = p1Y + rowHeight;
				if (log.isDebugEnabled()) {
					log.debug("====> Drawing with: p1x = "+p1X+", p1y = "+p1Y+", p2x = "+p2X+", p2Y = "+p2Y+", colWidth = "+colWidth);
					log.debug("====> stroke = "+border.getStroke()+", orientation = "+border.getOrientation());
				}
				border.accept(this);
				// Horizontal segments chain end to end, so the next one starts where this one
				// ended.
				if (rowHeight == 0) {
					p1X = p2X;
					p1Y = p2Y;
					if (log.isDebugEnabled())
						log.debug("====> Setting this.p1X to "+p1X +" and this.p1Y to "+p1Y);
				}
				else {
					// A vertical border row has one more edge than there are columns; the last
					// edge has no width to advance by.
					colWidth = b < table.getColumnWidths().size() ? table.getColumnWidths().get(b) : 0;
					p1X += colWidth;
					p2X += colWidth;
					if (log.isDebugEnabled())
						log.debug("====> Setting colWidth to "+colWidth+", this.p1X to "+p1X +" and this.p2X to "+p2X);
				}
			}
			// Each border row starts again at the table's left edge.
			p1X = table.getP1().getX();
			if (log.isDebugEnabled())
				log.debug("==> Setting this.p1X back to "+p1X);
		}
	}
	private boolean isUpFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.UP.equals(foldoutDirection);
	}
	private boolean isDownFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.DOWN.equals(foldoutDirection);
	}
	private boolean isLeftFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.LEFT.equals(foldoutDirection);
	}
	private boolean isRightFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.RIGHT.equals(foldoutDirection);
	}
	private boolean isVerticalFoldout(FoldoutDirection foldoutDirection) {
		return isUpFoldout(foldoutDirection) || isDownFoldout(foldoutDirection);
	}
	private boolean isHorizontalFoldout(FoldoutDirection foldoutDirection) {
		return isLeftFoldout(foldoutDirection) || isRightFoldout(foldoutDirection);
	}
	private int [] constructEmptyCoverageArray(Table table, FoldoutDirection foldoutDirection) {
		int numberOfColumns = getNumberOfColumns(table, foldoutDirection);
		int [] coverage = new int[numberOfColumns];
		return coverage;
	}
	/**
	 * In a horizontal foldout the row heights give the columns that cells are laid out across.
	 */
	private int getNumberOfColumns(Table table, FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			return table.getColumnWidths().size();
		}
		else if (isHorizontalFoldout(foldoutDirection)) {
			return table.getRowHeights().size();
		}
		else {
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
		}
	}
	private int getNumberOfRows(Table table, FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			return table.getRowHeights().size();
		}
		else if (isHorizontalFoldout(foldoutDirection)) {
			return table.getColumnWidths().size();
		}
		else {
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
		}
	}
	private double getUpperEdgeY(Table table, FoldoutDirection foldoutDirection) {
		if (isUpFoldout(foldoutDirection)) {
			return table.getP2().getY();
		}
		else if (isDownFoldout(foldoutDirection)) {
			return table.getP2().getY();
		}
		else if (isLeftFoldout(foldoutDirection)) {
			return table.getP1().getX();
		}
		else if (isRightFoldout(foldoutDirection)) {
			return table.getP1().getX();
		}
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
}
