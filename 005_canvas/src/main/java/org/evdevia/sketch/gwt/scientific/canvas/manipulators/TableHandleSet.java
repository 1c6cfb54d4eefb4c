/*
 * Holds the handles of a table being drawn: handle 0 is the corner with smaller x and larger y,
 * handle 1 the opposite one, since y grows upwards here, and column and row handles mark inner
 * edges. Column and row handles sit both in their own ordered lists and in the shared handle list,
 * so moveHandle finds a handle by index there and then by identity in those lists. Dragging an
 * inner handle moves only that edge, while dragging a corner rescales all column widths and row
 * heights in proportion.
 */
package org.evdevia.sketch.gwt.scientific.canvas.manipulators;

import java.util.ArrayList;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.IScientificHandleSetVisitor;

public class TableHandleSet extends AbstrPointHandleSet {
	/**
	 * Spacing used to place column handles above and row handles beside the table after a corner
	 * move.
	 */
	public static final double HANDLE_SPACE = 20.;
	private ArrayList<ShapeHandle> colHandles = new ArrayList<ShapeHandle>();
	private ArrayList<ShapeHandle> rowHandles = new ArrayList<ShapeHandle>();

	public void addHandle(ShapeHandle handle) {
		if (handle == null)
			return;
		if (getHandles() == null)
			setHandles(new ArrayList<ShapeHandle>());
		if (getHandles().size() < 2) {
		}
		getHandles().add(handle);
	}

	public void addColHandle(int col, ShapeHandle handle) {
		if (getHandles() == null)
			setHandles(new ArrayList<ShapeHandle>());
		// Inserts at position col in the column list, shifting later handles, but appends to the
		// shared list, so the two orders can differ; a col above the list size throws
		// IndexOutOfBoundsException.
		colHandles.add(col, handle);
		getHandles().add(handle);
	}

	public ArrayList<ShapeHandle> getColHandles() {
		return colHandles;
	}

	public void addRowHandle(int row, ShapeHandle handle) {
		if (getHandles() == null)
			setHandles(new ArrayList<ShapeHandle>());
		rowHandles.add(row, handle);
		getHandles().add(handle);
	}

	public ArrayList<ShapeHandle> getRowHandles() {
		return rowHandles;
	}

	public double[] calcColWidths() {
		double colWidths[] = new double[colHandles.size()];
		for (int c = 0; c < colHandles.size(); c++) {
			ShapeHandle shc = colHandles.get(c);
			ShapeHandle shLeft;
			if (c == 0)
				shLeft = getHandle(0);
			else
				shLeft = colHandles.get(c - 1);
			// Each width is the x gap from the previous column handle, or from handle 0 for the
			// first; e.g. handle 0 at x 0 and column handles at 40 and 100 give [40, 60].
			colWidths[c] = shc.getX() - shLeft.getX();
		}
		return colWidths;
	}

	public double[] calcRowHeights() {
		double rowHeights[] = new double[rowHandles.size()];
		for (int r = 0; r < rowHandles.size(); r++) {
			ShapeHandle shr = rowHandles.get(r);
			ShapeHandle shTop = null;
			if (r == 0)
				shTop = getHandle(0);
			else
				shTop = getRowHandles().get(r - 1);
			// Upper edge minus lower edge, since y grows upwards; positive while handles stay in
			// order.
			rowHeights[r] = shTop.getY() - shr.getY();
		}
		return rowHeights;
	}

	@Override
	public void moveHandle(int index, double newX, double newY) {
		ShapeHandle handle = getHandle(index);
		if (colHandles.contains(handle)) {
			// Pure change of column widths
			int i = colHandles.indexOf(handle);
			ShapeHandle shl = null;
			if (i == 0)
				shl = getHandle(0);
			else
				shl = colHandles.get(i - 1);
			ShapeHandle shr = null;
			if (i == colHandles.size() - 1)
				shr = getHandle(1);
			else
				shr = colHandles.get(i + 1);

			// A move that would reach or pass a neighbouring edge is ignored, not clamped, so
			// column order is kept.
			if (newX > shl.getX() && newX < shr.getX())
				handle.setX(newX);
		} else if (rowHandles.contains(handle)) {
			// Pure change of row heights
			int i = rowHandles.indexOf(handle);
			ShapeHandle sht = null;
			if (i == 0)
				sht = getHandle(0);
			else
				sht = rowHandles.get(i - 1);
			ShapeHandle shb = null;
			if (i == rowHandles.size() - 1)
				shb = getHandle(1);
			else
				shb = rowHandles.get(i + 1);

			if (newY < sht.getY() && newY > shb.getY())
				handle.setY(newY);
		} else {
			// Any other handle is treated as a corner: index 0 moves the upper left corner, every
			// other index the opposite one.
			double oldWidth = getHandle(1).getX() - getHandle(0).getX();
			double oldHeight = getHandle(0).getY() - getHandle(1).getY();
			double newWidth;
			double newHeight;
			if (index == 0) {
				newWidth = getHandle(1).getX() - newX;
				newHeight = newY - getHandle(1).getY();
			} else {
				newWidth = newX - getHandle(0).getX();
				newHeight = getHandle(0).getY() - newY;
			}
			// E.g. old width 100 and handle 1 dragged 50 further right give factorX 1.5, so a
			// 40-wide column becomes 60.
			double factorX = newWidth / oldWidth;
			double factorY = newHeight / oldHeight;

			// Widths and heights are read before any handle moves; the loops below rebuild
			// positions left to right and top to bottom, each from the already placed previous
			// edge, so the moved corner must be set first.
			double colWidths[] = calcColWidths();
			double rowHeights[] = calcRowHeights();

			// Set position of moved handle
			handle.setX(newX);
			handle.setY(newY);

			// Now recompute the column handles
			for (int c = 0; c < colHandles.size(); c++) {
				ShapeHandle shc = colHandles.get(c);
				ShapeHandle shLeft;
				if (c == 0)
					shLeft = getHandle(0);
				else
					shLeft = colHandles.get(c - 1);
				double cX = shLeft.getX() + colWidths[c] * factorX;
				double cY = shc.getY();
				// Column handles ride 15 above handle 0's new y (0.75 × HANDLE_SPACE). Row handles
				// below sit 15 left of its new x.
				if (index == 0)
					cY = newY + HANDLE_SPACE * 0.75;
				shc.setX(cX);
				shc.setY(cY);
			}

			// Now recompute the row handles
			for (int r = 0; r < rowHandles.size(); r++) {
				ShapeHandle shr = rowHandles.get(r);
				ShapeHandle shTop = null;
				if (r == 0)
					shTop = getHandle(0);
				else
					shTop = getRowHandles().get(r - 1);
				double cY = shTop.getY() - rowHeights[r] * factorY;
				double cX = shr.getX();
				if (index == 0)
					cX = newX - HANDLE_SPACE * 0.75;
				shr.setX(cX);
				shr.setY(cY);
			}
		}
	}

	@Override
	public void accept(IExtensiblePointHandleSetVisitor visitor) {
		((IScientificHandleSetVisitor) visitor.getExtension("scientificShapesVisitor")).visitTableHandleSet(this);
	}
}
