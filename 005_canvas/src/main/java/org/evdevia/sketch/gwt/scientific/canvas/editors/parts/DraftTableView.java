/*
 * Implements a canvas widget for editing a draft table's grid. It covers focus, rectangular
 * selection, cell styling and borders, merging and splitting cells, and inserting or deleting rows
 * and columns. setShape copies a JsTable into local state: a grid of TableEditCell references in
 * which a spanning cell fills every position it covers, and a list of border rows in which even
 * index 2*i holds the horizontal borders above row i and odd index 2*i+1 holds the vertical
 * borders of row i. Mouse and key handlers move the focus and build TableSelection objects. Those
 * selections are announced through SelectionEvent and applied back with setSelectionState. Every
 * edit rebuilds the canvas with paintTable and then redraws the overlays, and getState turns the
 * grid back into a JsTable.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayNumber;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.dom.client.MouseEvent;
import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseUpEvent;
import com.google.gwt.event.dom.client.MouseUpHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.LayoutPanel;

import org.evdevia.gwt.extras.base.JsArrays;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.base.IdGenerator;
import org.evdevia.sketch.gwt.entities.canvas.context.DashCanvasContextImpl;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesDrawVisitor;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.events.HasTableFocusEventHandlers;
import org.evdevia.sketch.gwt.scientific.canvas.events.TableFocusEvent;
import org.evdevia.sketch.gwt.scientific.canvas.events.TableFocusEventHandler;
import org.evdevia.sketch.gwt.scientific.canvas.visitors.ScientificDrawVisitorImpl;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;

/**
 * Acts both as a source of table focus and selection events and as a receiver of string commands,
 * which onSelection maps to the row, column, merge and split operations.
 */
public class DraftTableView extends Composite implements HasTableFocusEventHandlers, HasSelectionHandlers<TableSelection>, SelectionHandler<String> {
	private static final JsLog log = LogEngine.getLog("DraftTableView");
	/**
	 * Supplies fresh ids for every border and cell state this view creates.
	 */
	private final IdGenerator idGenerator;
	private final LayoutPanel panel;
	private final Canvas tableView;
	private final EntitiesDrawVisitor entitiesDrawVisitor;
	private final ScientificDrawVisitorImpl scientificDrawVisitor;
	/**
	 * Corners of the table extent in shape coordinates; paintTable places p1.x at the canvas's
	 * left edge and p2.y at its top edge.
	 */
	private JsPoint p1;
	private JsPoint p2;
	/**
	 * Chooses the cell order: "left" and "right" lay cells out column by column, and anything else
	 * lays them out row by row.
	 */
	private String foldoutDirection;
	private String dataOrder;
	private int headerLines;
	/**
	 * Working copies of the column widths and row heights; their lengths define the grid size for
	 * editCells and cellBorders.
	 */
	private JsArrayNumber colWidths;
	private JsArrayNumber rowHeights;
	
	/**
	 * Indexed [row][column]; every position covered by a spanning cell refers to that same object,
	 * whose getRow and getColumn give its top-left anchor.
	 */
	private TableEditCell[][] editCells;
	/**
	 * Holds 2*rows+1 arrays: even ones hold one horizontal border per column, and odd ones hold
	 * one vertical border per column plus one for the right edge, as checkInvariants verifies.
	 */
	private JsArray<JsArray<JsCellBorder>> cellBorders;
	/**
	 * Cell that receives keyboard moves and whose state seeds new blank cells; null only when the
	 * table has no rows or columns.
	 */
	private TableEditCell focus;

	/**
	 * Selection most recently passed to emitSelection; joinSelection, splitSelection and the
	 * delete operations act on it.
	 */
	private TableSelection lastSelection;
	private JsColorPalette palette;

	/**
	 * Turns mouse drags and shift plus arrow keys into selections. A drag starts on mouse-down or
	 * shift-down, is redrawn live while the pointer or focus moves, and is finished on mouse-up or
	 * shift-up.
	 */
	private final class Handler implements MouseDownHandler, MouseUpHandler, MouseMoveHandler, KeyDownHandler, KeyUpHandler {
		/**
		 * Anchor cell of the drag in progress, or null when no drag is active.
		 */
		private TableEditCell dragStart;

		/**
		 * A press outside every cell gives a null anchor, which clears the overlay and fires a
		 * null selection so listeners can drop their selection.
		 */
		private void startDrag(TableEditCell cell) {
			dragStart = cell;
			if (dragStart == null) {
				paintTable();
				drawSelectionAndFocus(null);
				SelectionEvent.fire(DraftTableView.this, null);
			}
		}

		/**
		 * Builds the final selection with cell properties collected, then resets the anchor so a
		 * later key-up or mouse-up without a new start does nothing.
		 */
		private void stopDrag(TableEditCell cell) {
			log.info("stopDrag called, dragStart = " + dragStart);
			if (dragStart != null) {
				TableSelection selection = makeSelection(dragStart, cell, true);
				emitSelection(selection);
				dragStart = null;
			}
		}

		/**
		 * Collects no properties, because this runs on every pointer move and only the shaded
		 * rectangle is needed.
		 */
		private void updateVisualSelection(TableEditCell cell) {
			TableSelection selection = makeSelection(dragStart, cell, false);
			paintTable();
			drawSelectionAndFocus(selection);
		}

		/**
		 * Extends a running drag to the cell under the pointer and sets the canvas tooltip to that
		 * cell's hover text; outside the grid the tooltip is cleared.
		 */
		@Override
		public void onMouseMove(MouseMoveEvent event) {
			TableEditCell cell = findCell(event);
			if (dragStart != null)
				updateVisualSelection(cell);
			if (cell == null) {
				tableView.setTitle("");
			} else { 
				tableView.setTitle(cell.getHover());				
			}
		}

		/**
		 * Moves the focus before ending the drag, so the focus outline and the selection are both
		 * drawn for the released cell.
		 */
		@Override
		public void onMouseUp(MouseUpEvent event) {
			TableEditCell cell = findCell(event);
			if (cell != null) {
				setFocus(cell);
			}
			stopDrag(cell);
		}

		/**
		 * Starts a drag at the cell under the pointer; a null cell clears the selection.
		 */
		@Override
		public void onMouseDown(MouseDownEvent event) {
			startDrag(findCell(event));
		}

		/**
		 * Tab and the arrow keys act on key release; if shift is still held, the drag started by
		 * shift-down grows to the new focus cell, and releasing shift commits the selection.
		 */
		@Override
		public void onKeyUp(KeyUpEvent event) {
			boolean focusMoved = false;
			switch (event.getNativeEvent().getKeyCode()) {
			case KeyCodes.KEY_TAB:
				focusMoved = moveFocusNext();
				break;
			case KeyCodes.KEY_SHIFT:
				stopDrag(focus);
				break;
			case KeyCodes.KEY_LEFT:
				focusMoved = moveFocusLeft();
				break;
			case KeyCodes.KEY_RIGHT:
				focusMoved = moveFocusRight();
				break;
			case KeyCodes.KEY_UP:
				focusMoved = moveFocusUp();
				break;
			case KeyCodes.KEY_DOWN:
				focusMoved = moveFocusDown();
				break;
			}
			if (focusMoved && dragStart != null) {
				updateVisualSelection(focus);
			}
		}

		/**
		 * Pressing shift anchors a keyboard drag at the current focus cell.
		 */
		@Override
		public void onKeyDown(KeyDownEvent event) {
			switch (event.getNativeEvent().getKeyCode()) {
			case KeyCodes.KEY_SHIFT:
				startDrag(focus);
				break;
			}
		}
	};
	
	/**
	 * Wraps the canvas in a LayoutPanel so paintTable can size the panel and the canvas together,
	 * and shares one EntitiesDrawVisitor with the scientific visitor that draws the table.
	 */
	public DraftTableView(IdGenerator idGenerator) {
		this.idGenerator = idGenerator;
		panel = new LayoutPanel();
		tableView = Canvas.createIfSupported();
		panel.add(tableView);
		initWidget(panel);
		entitiesDrawVisitor = new EntitiesDrawVisitor();
		scientificDrawVisitor = new ScientificDrawVisitorImpl(entitiesDrawVisitor);
		entitiesDrawVisitor.setDashScale(1.);
		entitiesDrawVisitor.setLocale(LocaleInfo.getCurrentLocale().getLocaleName());
		// One handler instance serves all five DOM event types, so drag state is shared between
		// mouse and keyboard input.
		Handler handler = new Handler();
		panel.addDomHandler(handler, MouseUpEvent.getType());
		panel.addDomHandler(handler, MouseMoveEvent.getType());
		panel.addDomHandler(handler, MouseDownEvent.getType());
		panel.addDomHandler(handler, KeyUpEvent.getType());
		panel.addDomHandler(handler, KeyDownEvent.getType());
	}

	// Selects the focused cell anew, if the focus has left the last selection.
	private void clearSelectionOnFocusOut() {
		// For example, with a selection of rows 0..1 and columns 0..1, moving the focus to row 2
		// leaves that range, and the new focus cell alone becomes the selection.
		if (focus != null && lastSelection != null && 
			(focus.getRow() < lastSelection.getRowFrom() || focus.getRow() + focus.getState().getRowSpan() > lastSelection.getRowFrom() + lastSelection.getRowSpan()
					|| focus.getColumn() < lastSelection.getColFrom() || focus.getColumn() + focus.getState().getColSpan() > lastSelection.getColFrom() + lastSelection.getColSpan())
		){
			TableSelection selection = makeSelection(focus, focus, true);
			emitSelection(selection);
		}
	}
	
	/**
	 * Moves past the focus cell's column span; at the last column it wraps to column 0 of the row
	 * below the cell's row span. Returns whether the focus moved.
	 */
	public boolean moveFocusNext() {
		if (focus != null) {
			if ((focus.getColumn() + focus.getState().getColSpan()) < colWidths.length()) {
				setFocus(editCells[focus.getRow()][focus.getColumn() + focus.getState().getColSpan()]);
				clearSelectionOnFocusOut();
				return true;
			} else if (focus.getRow() + focus.getState().getRowSpan()< rowHeights.length() && colWidths.length() > 0){
				setFocus(editCells[focus.getRow() + focus.getState().getRowSpan()][0]);
				clearSelectionOnFocusOut();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Steps past the focus cell's row span, so a cell spanning rows 0..2 moves to row 3.
	 */
	public boolean moveFocusDown() {
		if (focus != null) {
			if (focus.getRow() + focus.getState().getRowSpan()< rowHeights.length()) {
				setFocus(editCells[focus.getRow() + focus.getState().getRowSpan()][focus.getColumn()]);
				clearSelectionOnFocusOut();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Steps one row up; if that position belongs to a taller cell, the focus becomes that cell's
	 * anchor object.
	 */
	public boolean moveFocusUp() {
		if (focus != null) {
			if (focus.getRow() > 0) {
				setFocus(editCells[focus.getRow() - 1][focus.getColumn()]);
				clearSelectionOnFocusOut();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Steps past the focus cell's column span and stops at the last column.
	 */
	public boolean moveFocusRight() {
		if (focus != null) {
			if ((focus.getColumn() + focus.getState().getColSpan()) < colWidths.length()) {
				setFocus(editCells[focus.getRow()][focus.getColumn() + focus.getState().getColSpan()]);
				clearSelectionOnFocusOut();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Steps one column left; returns false at column 0 or when nothing is focused.
	 */
	public boolean moveFocusLeft() {
		if (focus != null) {
			if (focus.getColumn() > 0) {
				setFocus(editCells[focus.getRow()][focus.getColumn() - 1]);
				clearSelectionOnFocusOut();
				return true;
			}
		}
		return false;
	}
	
	public void setFoldoutDirection(String foldoutDirection) {
		this.foldoutDirection = foldoutDirection;
	}
	
	/**
	 * Replaces the whole editing state with a copy of the given table. It then paints, focuses the
	 * top-left cell and emits a selection for it, or a null selection for an empty grid.
	 */
	public void setShape(JsTable table) {
		log.info("DraftTableView.setShape called.");
		
		// New points and new width and height arrays are made so that resizing here does not
		// change the arrays held by the passed table.
		p1 = JsPoint.newInstance(table.getP1().getX(), table.getP1().getY());
		p2 = JsPoint.newInstance(table.getP2().getX(), table.getP2().getY());
		colWidths = JavaScriptObject.createArray().cast();
		JsArrays.pushAll(colWidths, table.getColWidths());
		rowHeights = JavaScriptObject.createArray().cast();
		JsArrays.pushAll(rowHeights, table.getRowHeights());
		foldoutDirection = table.getFoldoutDirection();
		dataOrder = table.getDataOrder();
		headerLines = table.getHeaderLines();
		// Every direction inflates the same border structure; only the order in which the flat
		// cell list fills the grid depends on the direction.
		if ("up".equals(foldoutDirection)) {
			inflateTableCellsVertical(table.getCells());
			cellBorders = inflateCellBorders(table.getCellBorders());
		} else if ("left".equals(foldoutDirection)) {
			inflateTableCellsHorizontal(table.getCells());
			cellBorders = inflateCellBorders(table.getCellBorders());
		} else if ("right".equals(foldoutDirection)) {
			inflateTableCellsHorizontal(table.getCells());
			cellBorders = inflateCellBorders(table.getCellBorders());
		} else {
			inflateTableCellsVertical(table.getCells());
			cellBorders = inflateCellBorders(table.getCellBorders());
		}
		paintTable();
		// An empty grid has no cell at (0,0), so the focus becomes null and makeSelection returns
		// a null selection.
		if (rowHeights.length() > 0 && colWidths.length() > 0) {
			focus = editCells[0][0];
		} else {
			focus = null;
		}
		TableSelection selection = makeSelection(focus, focus, true);
		emitSelection(selection);
	}

	/**
	 * Repaints the whole canvas: faint grid lines at every row and column boundary, then the table
	 * content drawn by the scientific visitor. Overlays must be drawn again afterwards.
	 */
	protected void paintTable() {
		// Always builds the row-by-row ("down") form for drawing, whatever the current direction,
		// so the grid is read in the order the renderer expects.
		JsTable shape = getState("down");
		double w = 0.;
		for (int i = 0; i < colWidths.length(); ++i) {
			w += colWidths.get(i);
		}
		double h = 0.;
		for (int i = 0; i < rowHeights.length(); ++i) {
			h += rowHeights.get(i);
		}
		int iw = (int)Math.ceil(w);
		int ih = (int)Math.ceil(h);
		// Setting the canvas coordinate space resets the canvas bitmap, so the table is drawn from
		// scratch each time.
		panel.setPixelSize(iw, ih);
		tableView.setCoordinateSpaceWidth(iw);
		tableView.setCoordinateSpaceHeight(ih);
		IDashCanvasContext ctxt = new DashCanvasContextImpl(tableView.getContext2d());
		entitiesDrawVisitor.setCanvas(ctxt);
		try {
			ctxt.save();
			// Flips the y axis and moves the origin so that shape coordinates, with y growing
			// upward, map onto the canvas with p2.y at the top edge and p1.x at the left edge.
			ctxt.transform(1, 0, 0, -1, -shape.getP1().getX(), shape.getP2().getY());
			ctxt.setStrokeStyle("rgba(0,0,0,0.2)");
			ctxt.setLineWidth(1.);
			double x0 = shape.getP1().getX();
			double x1 = shape.getP2().getX();
			double y = shape.getP2().getY();
			ctxt.beginPath();
			ctxt.moveTo(x0,  y);
			ctxt.lineTo(x1, y);
			ctxt.stroke();
			// Starting at p2.y, the row heights are subtracted one by one, so row 0 ends up at the
			// top of the canvas.
			for (int i = 0; i < rowHeights.length(); ++i) {
				y -= rowHeights.get(i);
				ctxt.beginPath();
				ctxt.moveTo(x0,  y);
				ctxt.lineTo(x1, y);
				ctxt.stroke();
			}
			double y0 = shape.getP1().getY();
			double y1 = shape.getP2().getY();
			double x = shape.getP1().getX();
			ctxt.beginPath();
			ctxt.moveTo(x,  y0);
			ctxt.lineTo(x, y1);
			ctxt.stroke();
			for (int i = 0; i < colWidths.length(); ++i) {
				x += colWidths.get(i);
				ctxt.beginPath();
				ctxt.moveTo(x,  y0);
				ctxt.lineTo(x, y1);
				ctxt.stroke();
			}
			// Drawn inside the transformed context, so the renderer uses shape coordinates.
			scientificDrawVisitor.renderDraftTable(shape);
		} finally {
			// Restores the transform and detaches the context even when rendering throws, so later
			// overlay drawing uses plain pixel coordinates.
			ctxt.restore();
			entitiesDrawVisitor.setCanvas(null);
		}
	}
	/**
	 * Copies the outer array and each row array, while the border objects themselves stay shared
	 * with the given table.
	 */
	private JsArray<JsArray<JsCellBorder>> inflateCellBorders(JsArray<JsArray<JsCellBorder>> givenCellBorders) {
		JsArray<JsArray<JsCellBorder>> retCellBorders = JavaScriptObject.createArray().cast();
		for (int i = 0; i < givenCellBorders.length(); ++i) {
			JsArray<JsCellBorder> newRow = JavaScriptObject.createArray().cast();
			JsArray<JsCellBorder> orow = givenCellBorders.get(i);
			for (int j = 0; j < orow.length(); ++j) {
				JsCellBorder b = orow.get(j);
				newRow.push(b);
			}
			retCellBorders.push(newRow);
		}
		return retCellBorders;
	}

	/**
	 * Fills the grid row by row from the flat cell list, skipping positions already covered by an
	 * earlier span. For a 2×2 grid with cells [A spanning two columns, B, C], row 0 becomes A,A
	 * and row 1 becomes B,C.
	 */
	private void inflateTableCellsVertical(JsArray<JsAbstrTableCell> cells) {
		editCells = new TableEditCell[rowHeights.length()][colWidths.length()];
		int icell = 0;
		for (int i = 0; i < rowHeights.length() && icell < cells.length(); ++i) {
			for (int j = 0; j < colWidths.length() && icell < cells.length(); ++j) {
				if (editCells[i][j] == null) {
					JsAbstrTableCell cell = cells.get(icell++);
					TableEditCell editCell = new TableEditCell(i, j, cell);
					// Writes the same edit cell into every covered position so that lookups
					// anywhere in the span return the anchor object.
					for (int jj = 0; jj < cell.getColSpan(); ++jj) {
						for (int ii = 0; ii < cell.getRowSpan(); ++ii) {
							editCells[i + ii][j + jj] = editCell;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Same as the vertical version, but walks column by column; cells [A spanning two rows, B, C]
	 * give column 0 = A,A and column 1 = B,C.
	 */
	private void inflateTableCellsHorizontal(JsArray<JsAbstrTableCell> cells) {
		editCells = new TableEditCell[rowHeights.length()][colWidths.length()];
		int icell = 0;
		for (int j = 0; j < colWidths.length() && icell < cells.length(); ++j) {
			for (int i = 0; i < rowHeights.length() && icell < cells.length(); ++i) {
				if (editCells[i][j] == null) {
					JsAbstrTableCell cell = cells.get(icell++);
					TableEditCell editCell = new TableEditCell(i, j, cell);
					for (int jj = 0; jj < cell.getColSpan(); ++jj) {
						for (int ii = 0; ii < cell.getRowSpan(); ++ii) {
							editCells[i + ii][j + jj] = editCell;
						}
					}
				}
			}
		}
	}

	/**
	 * Reverses the vertical inflation: only anchor positions, where the stored row and column
	 * match the loop indices, add a state, so each spanning cell appears once.
	 */
	private JsArray<JsAbstrTableCell> deflateTableCellsVertical() {
		JsArray<JsAbstrTableCell> cells = JavaScriptObject.createArray().cast();
		for (int i = 0; i < rowHeights.length(); ++i) {
			for (int j = 0; j < colWidths.length(); ++j) {
				if (editCells[i][j].getRow() == i && editCells[i][j].getColumn() == j)
					cells.push(editCells[i][j].getState());
			}
		}
		return cells;
	}

	/**
	 * Column-by-column counterpart of deflateTableCellsVertical, matching the order used by
	 * inflateTableCellsHorizontal.
	 */
	private JsArray<JsAbstrTableCell> deflateTableCellsHorizontal() {
		JsArray<JsAbstrTableCell> cells = JavaScriptObject.createArray().cast();
		for (int j = 0; j < colWidths.length(); ++j) {
			for (int i = 0; i < rowHeights.length(); ++i) {
				if (editCells[i][j].getRow() == i && editCells[i][j].getColumn() == j)
					cells.push(editCells[i][j].getState());
			}
		}
		return cells;
	}
	
	public TableEditCell findCell(MouseEvent<?> event) {
		return findCell(event.getX(), event.getY());
	}

	/**
	 * Adds up widths until the sum passes x. With widths [30, 40], x = 50 gives 30 and then 70 >
	 * 50, so column 1. Coordinates past the total width or height leave the index at the array
	 * length, which yields null.
	 */
	public TableEditCell findCell(int x, int y) {
		if (editCells == null)
			return null;
		double w = 0.;
		int j = 0;
		for (j = 0; j < colWidths.length(); ++j) {
			w += colWidths.get(j);
			if (w > x)
				break;
		}
		double h = 0.;
		int i = 0;
		for (i = 0; i < rowHeights.length(); ++i) {
			h += rowHeights.get(i);
			if (h > y)
				break;
		}
		// Returns the object stored at that position, which for a spanning cell is its anchor
		// object rather than a cell starting at (i, j).
		if (j < colWidths.length() && i < rowHeights.length())
			return editCells[i][j];
		return null;
	}

	/**
	 * Builds the smallest rectangle containing both cells and all cells it partly overlaps. With
	 * collectProps it also sets each style field to the shared value, or null when the cells
	 * differ, and sets each border flag only when the stroke is the same along that line. Returns
	 * null if either cell is null.
	 */
	protected TableSelection makeSelection(TableEditCell cell1, TableEditCell cell2, boolean collectProps) {
		if (cell1 == null || cell2 == null) return null;
		TableSelection selection = new TableSelection();
		// The end bounds are exclusive, and each is taken from the end of a cell's span.
		int rowFrom = Math.min(cell1.getRow(), cell2.getRow());
		int rowTo = Math.max(cell1.getRow() + cell1.getState().getRowSpan(), cell2.getRow() + cell2.getState().getRowSpan());
		int colFrom = Math.min(cell1.getColumn(), cell2.getColumn());
		int colTo = Math.max(cell1.getColumn() + cell1.getState().getColSpan(), cell2.getColumn() + cell2.getState().getColSpan());
		log.info("Making Selection for rows " + rowFrom + " ... " + rowTo + " and columns " + colFrom + " ... " + colTo);
		boolean expanded;
		// Repeats until no cell crosses the rectangle's edges. For example, if a cell at (0,1)
		// spans two rows and the rectangle covers row 1, columns 0..2, it finds that cell on the
		// top row, moves rowFrom to 0 and checks again.
		do {
			expanded = false;
			for (int j = colFrom; j < colTo; ++j) {
				if (editCells[rowFrom][j].getRow() < rowFrom) {
					rowFrom = editCells[rowFrom][j].getRow();
					expanded = true;
					break;
				} else if (editCells[rowTo - 1][j].getRow() + editCells[rowTo - 1][j].getState().getRowSpan() > rowTo) {
					rowTo = editCells[rowTo - 1][j].getRow() + editCells[rowTo - 1][j].getState().getRowSpan();
					expanded = true;
					break;
				}

			}
			for (int i = rowFrom; i < rowTo; ++i) {
				if (editCells[i][colFrom].getColumn() < colFrom) {
					colFrom = editCells[i][colFrom].getColumn();
					expanded = true;
					break;
				} else if (editCells[i][colTo - 1].getColumn() + editCells[i][colTo - 1].getState().getColSpan() > colTo) {
					colTo = editCells[i][colTo - 1].getColumn() + editCells[i][colTo - 1].getState().getColSpan();
					expanded = true;
					break;
				}
			}
		} while (expanded);
		selection.setRowFrom(rowFrom);
		selection.setRowSpan(rowTo - rowFrom);
		selection.setColFrom(colFrom);
		selection.setColSpan(colTo - colFrom);
		// Values start from cell1, and the loop below clears any that differ. If cell1 has an
		// inner border, its stroke seeds both inner border fields; the border loops further down
		// may override them.
		if (collectProps) {
			// Selection properties from all selected cells, if uniform:
			selection.setAlignment(cell1.getState().getAlignment());
			selection.setAngle(cell1.getState().getAngle());
			selection.setBackgroundColor(cell1.getState().getBackgroundColor());
			selection.setTextColor(cell1.getState().getTextColor());
			selection.setFont(cell1.getState().getFont());
			selection.setFontSize(cell1.getState().getFontSize());
			if (cell1.getState().getInnerBorder()!=null) {
				JsStrokeStyle stroke = cell1.getState().getInnerBorder().getStroke();
				log.info("innerBorder of cell1 "+cell1+" with row = "+cell1.getRow()+" and column "+cell1.getColumn()+" has stroke != null = "+(stroke != null));
				selection.setVerticalInnerBorder(stroke);
				selection.setHasVerticalInnerBorder(stroke != null);	
				selection.setHorizontalInnerBorder(stroke);
				selection.setHasHorizontalInnerBorder(stroke != null);	
			}
			selection.setLineSkip(cell1.getState().getLineSkip());
			selection.setPaddingBottom(cell1.getState().getPaddingBottom());
			selection.setPaddingTop(cell1.getState().getPaddingTop());
			selection.setPaddingLeft(cell1.getState().getPaddingLeft());
			selection.setPaddingRight(cell1.getState().getPaddingRight());
			// Inspects every position, including repeats of spanning cells, and clears a field
			// when any covered cell differs. Once cleared, a field stays null.
			for (int i = rowFrom; i < rowTo; ++i) {
				for (int j = colFrom; j < colTo; ++j) {
					TableEditCell cell = editCells[i][j];
					log.info("Inspecting cell "+cell+" with row " + cell.getRow() + " and column " + cell.getColumn()+" and inner border "+cell.getState().getInnerBorder());
					if (selection.getAlignment()!=null && !selection.getAlignment().equals(cell.getState().getAlignment()))
						selection.setAlignment(null);
					if (selection.getAngle() != null && selection.getAngle() != cell.getState().getAngle())
						selection.setAngle(null);
					if (selection.getBackgroundColor() != null && !selection.getBackgroundColor().equals(cell.getState().getBackgroundColor()))
						selection.setBackgroundColor(null);
					if (selection.getTextColor() != null && !selection.getTextColor().equals(cell.getState().getTextColor()))
						selection.setTextColor(null);
					if (selection.getFont() != null && !selection.getFont().equals(cell.getState().getFont()))
						selection.setFont(null);
					if (selection.getFontSize() != null && selection.getFontSize() != cell.getState().getFontSize())
						selection.setFontSize(null);
					if (selection.getLineSkip() != null && selection.getLineSkip() != cell.getState().getLineSkip())
						selection.setLineSkip(null);
					if (selection.getVerticalInnerBorder() != null && (cell.getState().getInnerBorder()==null || !selection.getVerticalInnerBorder().equals(cell.getState().getInnerBorder().getStroke()))) {
						selection.setVerticalInnerBorder(null);
						selection.setHasVerticalInnerBorder(false);
					}
					if (selection.getHorizontalInnerBorder() != null && (cell.getState().getInnerBorder()==null || !selection.getHorizontalInnerBorder().equals(cell.getState().getInnerBorder().getStroke()))) {
						selection.setHorizontalInnerBorder(null);
						selection.setHasHorizontalInnerBorder(false);
					}
					if (selection.getPaddingBottom() != null && selection.getPaddingBottom() != cell.getState().getPaddingBottom())
						selection.setPaddingBottom(null);
					if (selection.getPaddingTop() != null && selection.getPaddingTop() != cell.getState().getPaddingTop())
						selection.setPaddingTop(null);
					if (selection.getPaddingLeft() != null && selection.getPaddingLeft() != cell.getState().getPaddingLeft())
						selection.setPaddingLeft(null);
					if (selection.getPaddingRight() != null && selection.getPaddingRight() != cell.getState().getPaddingRight())
						selection.setPaddingRight(null);
				}
			}
			
			// Process Borders:
			int itop = 2*rowFrom;
			// Border row indices for the rectangle. With rowFrom = 1 and rowTo = 3, itop = 2 (the
			// line above row 1) and ibot = 6 (the line below row 2), with inner horizontals at 4
			// and vertical rows at 3 and 5.
			int ibot = 2*rowTo;
			selection.setTopBorder(cellBorders.get(itop).get(colFrom).getStroke());
			selection.setHasTopBorder(selection.getTopBorder() != null);	
			selection.setBottomBorder(cellBorders.get(ibot).get(colFrom).getStroke());
			selection.setHasBottomBorder(selection.getBottomBorder() != null);
			// The stroke values keep the column-colFrom border; only the has-flags are cleared
			// when any other column of that edge differs.
			for (int j = colFrom + 1; j < colTo; ++j) {
				JsStrokeStyle stroke = cellBorders.get(itop).get(j).getStroke();
				if (selection.hasTopBorder() && !selection.getTopBorder().equals(stroke)) {
					selection.setHasTopBorder(false);
				}
				stroke = cellBorders.get(ibot).get(j).getStroke();
				if (selection.hasBottomBorder() && !selection.getBottomBorder().equals(stroke)) {
					selection.setHasBottomBorder(false);
				}
			}
			// horizontal inner line here
			boolean oneHorizontalBorderProcessed =false;
			for(int j=colFrom;j<colTo;++j){
				for(int i=itop+2;i<ibot;i=i+2){
					int currRow=editCells[i/2][j].getRow();
					int currColumn = editCells[i/2][j].getColumn();
					// Consider only positions where a cell starts.
									
					if(i/2==currRow && j==currColumn){
						JsStrokeStyle stroke = cellBorders.get(i).get(j).getStroke();
						if(!oneHorizontalBorderProcessed){
							oneHorizontalBorderProcessed=true;
							selection.setHorizontalInnerBorder(stroke);
							selection.setHasHorizontalInnerBorder(stroke!=null);
							}
						else{
							if(selection.hasHorizontalInnerBorder()  && !selection.getHorizontalInnerBorder().equals(stroke))
								selection.setHasHorizontalInnerBorder(false);
						}
					}
					else{
					log.info("At i = "+i+" and j = "+j+" no horizontal border since here, no cell border is at all.");
					}
				}	
			}
			// [left & right border]
			selection.setLeftBorder(cellBorders.get(itop+1).get(colFrom).getStroke());
			selection.setHasLeftBorder(selection.getLeftBorder() != null);	
			selection.setRightBorder(cellBorders.get(itop+1).get(colTo).getStroke());
			selection.setHasRightBorder(selection.getRightBorder() != null);			
			// Walks the odd rows below the first one; the left and right edges are uniform only if
			// each row's border at colFrom and colTo matches the first row's.
			for (int i = itop + 3; i < ibot; i=i+2) {
				 JsStrokeStyle stroke = cellBorders.get(i).get(colFrom).getStroke();
				if (selection.hasLeftBorder() && !selection.getLeftBorder().equals(stroke)) {
					selection.setHasLeftBorder(false);
				}
				stroke = cellBorders.get(i).get(colTo).getStroke();
				if (selection.hasRightBorder() && !selection.getRightBorder().equals(stroke)) {
					selection.setHasRightBorder(false);
				}
			}			
			// vertical inner line here
			boolean oneVerticalBorderProcessed = false;
			for(int i=itop+1;i<ibot;i=i+2){
				for(int j=colFrom+1;j<colTo;j++){
					int currRow=editCells[i/2][j].getRow();
					int currColumn = editCells[i/2][j].getColumn();
					// Consider only positions where a cell starts.
									
					if(i/2==currRow && j==currColumn){
						JsStrokeStyle stroke = cellBorders.get(i).get(j).getStroke();
						if(!oneVerticalBorderProcessed){
							oneVerticalBorderProcessed=true;
							selection.setVerticalInnerBorder(stroke);
							selection.setHasVerticalInnerBorder(stroke!=null);
							}
						else{
							if(selection.hasVerticalInnerBorder()  && !selection.getVerticalInnerBorder().equals(stroke))
								selection.setHasVerticalInnerBorder(false);
						}
						log.info("At i = "+i+" and j = "+j+": HasVerticalInnerBorder = "+selection.hasVerticalInnerBorder());
					}
					else{
					log.info("At i = "+i+" and j = "+j+" no vertical border since here, no cell border is at all.");
					}
				}	
			}
		}
		log.info("Made selection with top = " + selection.hasTopBorder()+", bottom = "+selection.hasBottomBorder()
		+", left = "+selection.hasLeftBorder()+", right = "+selection.hasRightBorder()+", vertInnerBorder = " +selection.hasVerticalInnerBorder()+", horizInnerBorder = "+selection.hasHorizontalInnerBorder());
		log.info("Borders are = "+selection.getTopBorder()+", bottom = "+selection.getBottomBorder()
		+", left = "+selection.getLeftBorder()+", right = "+selection.getRightBorder()+", vertInnerBorder = " 
				+selection.getVerticalInnerBorder()+", horizInnerBorder = "+selection.getHorizontalInnerBorder());
		return selection;
	}
	
	/**
	 * Serializes with the direction the view currently holds.
	 */
	public JsTable getState() {
		return getState(foldoutDirection);
	}

	/**
	 * Turns the grid back into a flat cell list in the order the given direction expects and
	 * builds a new draft table from the working arrays, which are passed as they are and not
	 * copied.
	 */
	public JsTable getState(String foldoutDirection) {
		JsArray<JsAbstrTableCell> cells;
		JsArray<JsArray<JsCellBorder>> convertedCellBorders;
		// Set new table shape coordinates:
		if ("up".equals(foldoutDirection)) {
			cells = deflateTableCellsVertical();
			double tw = 0.;
			for (int i = 0; i < colWidths.length(); ++i) {
				tw += colWidths.get(i);
			}
			// For "up", this sets p2.x to p1.x plus the total column width and stores the result
			// in the field, so the extent used later changes as well.
			p2 = JsPoint.newInstance(p1.getX() + tw, p2.getY());
			convertedCellBorders = cellBorders;
		} else if ("left".equals(foldoutDirection)) {
			cells = deflateTableCellsHorizontal();
			convertedCellBorders = cellBorders;
		} else if ("right".equals(foldoutDirection)) {
			cells = deflateTableCellsHorizontal();
			convertedCellBorders = cellBorders;
		} else {
			cells = deflateTableCellsVertical();
			convertedCellBorders = cellBorders;
		}

		return JsTable.getDraftInstance(null, p1, p2, foldoutDirection, dataOrder, headerLines, colWidths, rowHeights, cells, convertedCellBorders);
	}
	
	/**
	 * Does nothing when the cell is already focused. Otherwise it fires the focus event, updates
	 * the field, repaints and redraws the last selection.
	 */
	protected void setFocus(TableEditCell cell) {
		if (cell != focus) {
			// The event fires before the field is updated, so a handler calling getFocus still
			// sees the previous cell.
			TableFocusEvent.fire(this, cell);
			focus = cell;
			paintTable();
			drawSelectionAndFocus(lastSelection);
		}
	}
	
	public TableEditCell getFocus() {
		return focus;
	}

	/**
	 * Called only after paintTable has restored the context, so the rectangle is in plain pixels,
	 * found by adding the widths and heights before and across the focus cell's span.
	 */
	protected void drawFocus() {
		log.debug("Called drawFocus.");
		IDashCanvasContext context = new DashCanvasContextImpl(tableView.getContext2d());
		if (focus != null) {
			double x = 0;
			int j = 0;
			for (j = 0; j < focus.getColumn(); ++j) {
				x += colWidths.get(j);
			}
			double w = 0;
			for (; j < focus.getColumn() + focus.getState().getColSpan(); ++j) {
				w += colWidths.get(j);
			}
			double y = 0;
			int i = 0;
			for (i = 0; i < focus.getRow(); ++i) {
				y += rowHeights.get(i);
			}
			double h = 0;
			for (; i < focus.getRow() + focus.getState().getRowSpan(); ++i) {
				h += rowHeights.get(i);
			}
			context.beginPath();
			context.setFillStyle("rgba(50%,50%,50%,0.1)");
			context.setStrokeStyle("rgb(20%,20%,20%,1)");
			context.setLineWidth(2.);
			context.moveTo(x, y);
			context.lineTo(x, y + h);
			context.lineTo(x + w, y + h);
			context.lineTo(x + w, y);
			context.lineTo(x, y);
			context.stroke();
			context.fill();
		}
	}

	/**
	 * Repaints and shades the selection, then notifies listeners. lastSelection is stored after
	 * the event, so handlers reading it during the event still see the previous selection.
	 */
	protected void emitSelection(TableSelection selection) {
		log.info("DraftTableView.emitSelection called.");
		paintTable();
		drawSelectionAndFocus(selection);

		SelectionEvent.fire(this, selection);
		// A null selection is stored as well, which makes later join, split and delete operations
		// fall back or stop.
		lastSelection = selection;
	}
	
	/**
	 * Draws the focus outline first and the selection shading on top; both depend on the canvas
	 * having just been repainted, because neither clears it.
	 */
	protected void drawSelectionAndFocus(TableSelection selection) {
		log.info("Called drawSelectionAndFocus");
		drawFocus();
		IDashCanvasContext context = new DashCanvasContextImpl(tableView.getContext2d());
		if (selection != null) {
			double x = 0;
			int j = 0;
			for (j = 0; j < selection.getColFrom(); ++j) {
				x += colWidths.get(j);
			}
			double w = 0;
			for (; j < selection.getColFrom() + selection.getColSpan(); ++j) {
				w += colWidths.get(j);
			}
			double y = 0;
			int i = 0;
			for (i = 0; i < selection.getRowFrom(); ++i) {
				y += rowHeights.get(i);
			}
			double h = 0;
			for (; i < selection.getRowFrom() + selection.getRowSpan(); ++i) {
				h += rowHeights.get(i);
			}

			context.beginPath();
			context.setFillStyle("rgba(50%,50%,50%,0.2)");
			context.moveTo(x, y);
			context.lineTo(x, y + h);
			context.lineTo(x + w, y + h);
			context.lineTo(x + w, y);
			context.lineTo(x, y);
			context.fill();
		}
	}

	/**
	 * Repaints when the widget is attached, and restores the selection shading if there is one.
	 */
	@Override
	protected void onLoad() {
		super.onLoad();
		paintTable();
		if (lastSelection != null)
			drawSelectionAndFocus(lastSelection);
	}

	@Override
	protected void onUnload() {
		super.onUnload();
	}

	/**
	 * Swaps the state of the focused cell without changing spans or other positions; only the
	 * table is repainted, so the overlays disappear until the next redraw.
	 */
	public void setFocusState(JsAbstrTableCell state) {
		if (focus != null) {
			focus.setState(state);
			paintTable();
		}
	}
	
	/**
	 * Every border gets a new id; a null stroke means no line is drawn there.
	 */
	protected JsCellBorder makeHBorder(JsStrokeStyle stroke) {
		return JsCellBorder.getInstance(idGenerator.generateId(JsCellBorder.class), "horizontal", stroke);
	}
	
	/**
	 * Vertical counterpart of makeHBorder, used for the odd border rows.
	 */
	protected JsCellBorder makeVBorder(JsStrokeStyle stroke) {
		return JsCellBorder.getInstance(idGenerator.generateId(JsCellBorder.class), "vertical", stroke);
	}
	
	/**
	 * Applies a selection back onto the table. Each non-null style field replaces that value in
	 * every covered cell, and each border line whose has-flag is set is overwritten. Inner lines
	 * are written only when more than one distinct cell is covered. Expects the rectangle to lie
	 * inside the grid.
	 */
	public void setSelectionState(TableSelection selection) {
		log.info("DraftTableView.setSelectionState with rows (" + selection.getRowFrom() + " ... " + (selection.getRowFrom() + selection.getRowSpan() - 1) + "), columns "
				+ "(" + selection.getColFrom() + " ... " + (selection.getColFrom() + selection.getColSpan() - 1) + ") called.");
		// Becomes false as soon as a covered position refers to a cell other than the one at the
		// top-left, so a single merged cell gets no inner lines.
		TableEditCell firstFoundCell = null;
		boolean onlyOneCellFound = false; 
		for (int i = selection.getRowFrom(); i < selection.getRowFrom() + selection.getRowSpan(); ++i) {
			for (int j = selection.getColFrom(); j < selection.getColFrom() + selection.getColSpan(); ++j) {
				TableEditCell cell = editCells[i][j];
				if(i== selection.getRowFrom() && j== selection.getColFrom()){
					firstFoundCell = cell;
					onlyOneCellFound = true;
				}
				else{
					if(firstFoundCell!=null && (firstFoundCell.getRow()!=cell.getRow()||firstFoundCell.getColumn()!=cell.getColumn())){
						onlyOneCellFound = false;
					}
				}
				// Only anchors are rebuilt; other positions of a spanning cell point to the same
				// object and pick up the new state.
				if (cell.getRow() == i && cell.getColumn() == j) { // There is no double processing of spanning cells.
					JsAbstrTableCell ostate = cell.getState();

					String alignment = (selection.getAlignment()!=null) ? 
										selection.getAlignment() : ostate.getAlignment();
					String font = (selection.getFont()!=null) ? 
										selection.getFont() : ostate.getFont();
					JsColor bgCol = (selection.getBackgroundColor()!=null) ? 
										selection.getBackgroundColor() : ostate.getBackgroundColor();
					JsColor txtCol = (selection.getTextColor()!=null) ?
										selection.getTextColor() : ostate.getTextColor();
					double angle = (selection.getAngle()!=null) ? 
										selection.getAngle() : ostate.getAngle();
					double fontSize = (selection.getFontSize()!=null) ? 
										selection.getFontSize() : ostate.getFontSize();
					double lineSkip = (selection.getLineSkip()!=null) ? 
										selection.getLineSkip() : ostate.getLineSkip();
					double paddingLeft = (selection.getPaddingLeft()!=null) ? 
										selection.getPaddingLeft() : ostate.getPaddingLeft();
					double paddingRight = (selection.getPaddingRight()!=null) ? 
										selection.getPaddingRight() : ostate.getPaddingRight();
					double paddingTop = (selection.getPaddingTop()!=null) ? 
										selection.getPaddingTop() : ostate.getPaddingTop();
					double paddingBottom = (selection.getPaddingBottom()!=null) ? 
										selection.getPaddingBottom() : ostate.getPaddingBottom();
					log.info("hasHorizontalInnerBorder = " +selection.hasHorizontalInnerBorder()+" hasVerticalInnerBorder = "+ selection.hasVerticalInnerBorder());
					log.info("verticalInnerBorder != null: "+(selection.getVerticalInnerBorder() != null)
							+" horizontalInnerBorder != null: "+(selection.getHorizontalInnerBorder() != null)
							+" ostate.getInnerBorder != null: "+(ostate.getInnerBorder() != null));
					// The vertical inner border takes priority over the horizontal one; with
					// neither flag set, the cell keeps its existing inner border stroke.
					JsStrokeStyle ibLs;
					if (selection.hasVerticalInnerBorder())
						ibLs = selection.getVerticalInnerBorder();
					else if(selection.hasHorizontalInnerBorder())
						ibLs = selection.getHorizontalInnerBorder();
					else if(ostate.getInnerBorder() != null && ostate.getInnerBorder().getStroke() != null)
						ibLs = ostate.getInnerBorder().getStroke();
					else
						ibLs = null;
					
					// A new cell state is created, keeping the spans of the old one:
					int colSpan = ostate.getColSpan();
					int rowSpan = ostate.getRowSpan();
					
					// Each rebuilt state gets a new id, even when no field changes.
					String id = idGenerator.generateId(JsAbstrTableCell.class);
					// The state is rebuilt by shape type so that type-specific content is carried
					// over; cells of any other shape type keep their old state.
					if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.RichtextTableCell")){
						JsRichtextCell rtc = (JsRichtextCell) ostate;
						cell.setState(JsRichtextCell.getInstance(id, colSpan, rowSpan,
											   bgCol, txtCol, alignment, angle, font, fontSize, lineSkip,
											   paddingTop, paddingRight, paddingBottom, paddingLeft, rtc.getContent()));
					} else if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.RichtextUrlTableCell")){
						JsRichtextUrlCell rtuc = (JsRichtextUrlCell) ostate;
						cell.setState(JsRichtextUrlCell.getInstance(id, colSpan, rowSpan,
								   bgCol, txtCol, alignment, angle, font, fontSize, lineSkip,
								   paddingTop, paddingRight, paddingBottom, paddingLeft, rtuc.getContent()));
					} else if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.DataUrlTableCell")){
						JsDataUrlCell duc = (JsDataUrlCell) ostate;
						// The inner border runs vertically for column-wise layouts ("left" or
						// "right") and horizontally otherwise.
						JsCellBorder ib = JsCellBorder.getInstance(idGenerator.generateId(JsCellBorder.class), 
								("left".equals(foldoutDirection) || "right".equals(foldoutDirection)) ? "vertical" : "horizontal", ibLs);
						log.info("Setting inner border for DataURLCell");

						cell.setState(JsDataUrlCell.getInstance(id, colSpan, rowSpan,
											   bgCol, txtCol, alignment, angle, font, fontSize, lineSkip,
											   paddingTop, paddingRight, paddingBottom, paddingLeft, 
											   duc.getContent(), duc.getMin(), duc.getMax(), duc.getTimezone(), ib,duc.getDisposition() ));
					} else if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.TimeKeyTableCell")){
						JsTimeKeyCell tkc = (JsTimeKeyCell) ostate;
						JsCellBorder ib = JsCellBorder.getInstance(idGenerator.generateId(JsCellBorder.class), 
								("left".equals(foldoutDirection) || "right".equals(foldoutDirection)) ? "vertical" : "horizontal", ibLs);
						log.info("Setting inner border for TimeKeyCell");
						cell.setState(JsTimeKeyCell.getInstance(id, colSpan, rowSpan,
								   bgCol, txtCol, alignment, angle, font, fontSize, lineSkip,
								   paddingTop, paddingRight, paddingBottom, paddingLeft, tkc.getContent(), ib, tkc.getPrecision() ));
					}
				}
			}
		}
		
		// Process changes in the cell borders:
		// (row, col) -> [2*i = 2*row, 2*i+1 = 2*row+1] x [j = col]
		int itop = 2*selection.getRowFrom();
		// ibot is the horizontal border row just below the selection; for rows 1..2 it is 6.
		int ibot = itop + 2*selection.getRowSpan();
		log.info("==> Processing selection: itop = "+itop+", ibot = "+ibot
				+", hasTopBorder = "+selection.hasTopBorder() + ", hasBottomBorder = " + selection.hasBottomBorder()
				+", hasLeftBorder = " + selection.hasLeftBorder() + ", hasRightBorder = " + selection.hasRightBorder()
				+", hasVerticalInnerBorder = " + selection.hasVerticalInnerBorder() + ", hasHorizontalInnerBorder = " + selection.hasHorizontalInnerBorder());
		// [top & bottom border]
		if (selection.hasTopBorder()) {
			// Only border positions along the selection's own columns are replaced, leaving
			// neighbouring cells' borders alone.
			for (int j = selection.getColFrom(); j < selection.getColFrom() + selection.getColSpan(); ++j) {
				cellBorders.get(itop).set(j, makeHBorder(selection.getTopBorder()));
			}
		}
		if (selection.hasBottomBorder()) {
			for (int j = selection.getColFrom(); j < selection.getColFrom() + selection.getColSpan(); ++j) {
				cellBorders.get(ibot).set(j, makeHBorder(selection.getBottomBorder()));			
			}
		}
		
		// [left & right border]
		if (selection.hasLeftBorder()) {
			// Odd rows between itop and ibot are the vertical border rows of the selected rows;
			// index colFrom + colSpan is the right edge.
			for (int i = itop + 1; i < ibot; i=i+2) {
				cellBorders.get(i).set(selection.getColFrom(), makeVBorder(selection.getLeftBorder()));
			}
		}
		if (selection.hasRightBorder()) {
			for (int i = itop + 1; i < ibot; i=i+2) {
				cellBorders.get(i).set(selection.getColFrom() + selection.getColSpan(), makeVBorder(selection.getRightBorder()));			
			}
		}
		
		// horizontal inner line here
		if (!onlyOneCellFound){
			if (selection.hasHorizontalInnerBorder()) {
				for(int i = itop + 2;i < ibot; i = i + 2){
					for(int j = selection.getColFrom(); j < selection.getColFrom() + selection.getColSpan(); ++j){
						TableEditCell cell = editCells[i / 2][j];
						// Writes only when a cell begins in this row, so the border stays empty
						// inside a taller cell.
						if(cell.getRow() == i / 2)
							cellBorders.get(i).set(j, makeHBorder(selection.getHorizontalInnerBorder()));	
					}
				}
			}
			//vertical inner line here
			if (selection.hasVerticalInnerBorder()){
				for(int i = itop + 1; i < ibot; i=i+2){
					for(int j = selection.getColFrom() + 1; j < selection.getColFrom() + selection.getColSpan(); ++j){
						TableEditCell cell = editCells[i / 2][j];
						// Writes only when a cell begins in this column, so the border stays empty
						// inside a wider cell.
						if(cell.getColumn() == j)
							cellBorders.get(i).set(j, makeVBorder(selection.getVerticalInnerBorder()));
					}
				}
			}
		}
		paintTable();
	}
	
	/**
	 * Merges the last selection into its top-left cell. All covered positions point to that cell,
	 * inner borders with a stroke are replaced by empty ones, and that cell gets the focus. Does
	 * nothing without a selection.
	 */
	public void joinSelection() {
		if (lastSelection == null) 
			return;
		TableEditCell cell = editCells[lastSelection.getRowFrom()][lastSelection.getColFrom()];
		// The selection from makeSelection already contains whole cells, so the merged span cannot
		// cut through another cell.
		cell.setSpan(idGenerator, lastSelection.getRowSpan(), lastSelection.getColSpan());
		for (int i = lastSelection.getRowFrom(); i < lastSelection.getRowFrom() + lastSelection.getRowSpan(); ++i) {
			for (int j = lastSelection.getColFrom(); j < lastSelection.getColFrom() + lastSelection.getColSpan(); ++j) {
				editCells[i][j] = cell;
			}
		}
		// Runs over the horizontal lines strictly inside the selection and keeps its top and
		// bottom edges.
		for (int i = 2 * lastSelection.getRowFrom() + 2; i < 2 * (lastSelection.getRowFrom() + lastSelection.getRowSpan()); i+=2) {
			JsArray<JsCellBorder> hborders = cellBorders.get(i);
			for (int j = lastSelection.getColFrom(); j < lastSelection.getColFrom() + lastSelection.getColSpan(); ++j) {
				if (hborders.get(j).getStroke() != null) {
					hborders.set(j, makeHBorder(null));
				}
			}
		}
		// Runs over the vertical border rows of the selected rows from the second column on,
		// keeping the left and right edges.
		for (int i = 2 * lastSelection.getRowFrom() + 1; i < 2 * (lastSelection.getRowFrom()+lastSelection.getRowSpan()) + 1; i+=2) {
			JsArray<JsCellBorder> vborders = cellBorders.get(i);
			for (int j = lastSelection.getColFrom() + 1; j < lastSelection.getColFrom() + lastSelection.getColSpan(); ++j) {
				if (vborders.get(j).getStroke() != null) {
					vborders.set(j, makeVBorder(null));
				}
			}
		}
		checkInvariants();
		paintTable();
		// Set directly rather than through setFocus, so the repaint has already happened and the
		// focus event fires after drawing.
		focus = cell;
		drawSelectionAndFocus(lastSelection);
		TableFocusEvent.fire(this, cell);
	}

	/**
	 * Breaks every multi-position cell in the last selection into 1×1 cells. The anchor keeps its
	 * state with span 1×1, and each freed position gets a new blank cell.
	 */
	public void splitSelection() {
		if (lastSelection == null)
			return;
		for (int i = lastSelection.getRowFrom(); i < lastSelection.getRowFrom() + lastSelection.getRowSpan(); ++i) {
			for (int j = lastSelection.getColFrom(); j < lastSelection.getColFrom() + lastSelection.getColSpan(); ++j) {
				TableEditCell editCell = editCells[i][j];
				// In row-major order a cell's anchor comes before its other positions; once it is
				// split, those positions already hold 1×1 cells and are skipped.
				if (editCell.getState().getRowSpan() > 1 || editCell.getState().getColSpan() > 1) {
					for (int ii = 0; ii < editCell.getState().getRowSpan(); ++ii) {
						// The (0,0) offset is the anchor itself, so the first row of the span
						// starts at offset 1.
						for (int jj = (ii==0 ? 1 : 0); jj < editCell.getState().getColSpan(); ++jj) {
							editCells[i+ii][j+jj] = TableEditCell.generateBlankCell(idGenerator, palette, i+ii, j+jj, 1, 1, editCell.getState());
						}
					}
				}
				// Reset for every position, which is harmless for cells that are already 1×1.
				editCell.setSpan(idGenerator, 1, 1);
			}
		}
		checkInvariants();
		paintTable();
		drawSelectionAndFocus(lastSelection);
	}
	
	/**
	 * Logs a warning for each structural mismatch: border row sizes, border orientations, grid
	 * positions pointing at cells that do not cover them, and strokes inside merged cells. It then
	 * fits the sizes to the table extent.
	 */
	private void checkInvariants() {
		for (int i = 0; i < rowHeights.length(); ++i) {
			// The vertical border row of each grid row must hold one more entry than there are
			// columns, for the right edge.
			JsArray<JsCellBorder> vborders = cellBorders.get(2*i+1);
			if (vborders.length() != colWidths.length() + 1) {
				log.warn("checkInvariants: borders("+(2*i+1)+") has unexpected size "+vborders.length()
						+" (expected: "+(colWidths.length()+1)+").");
			}
			JsArray<JsCellBorder> hborders = cellBorders.get(2*i);
			if (hborders.length() != colWidths.length()) {
				log.warn("checkInvariants: borders("+(2*i+2)+") has unexpected size "+hborders.length()
						+" (expected: "+(colWidths.length())+").");
			}
			for (int j = 0; j < colWidths.length(); ++j) {
				TableEditCell cell = editCells[i][j];
				if (i < cell.getRow())
					log.warn("checkInvariants: Cell("+cell.getRow()+","+cell.getColumn()
						+";"+cell.getState().getRowSpan()+","+cell.getState().getColSpan()
						+") is referenced from position ("+i+","+j+") above.");
				if (i >= cell.getRow() + cell.getState().getRowSpan())
					log.warn("checkInvariants: Cell("+cell.getRow()+","+cell.getColumn()
					+";"+cell.getState().getRowSpan()+","+cell.getState().getColSpan()
					+") is referenced from position ("+i+","+j+") below.");
				if (j < cell.getColumn())
					log.warn("checkInvariants: Cell("+cell.getRow()+","+cell.getColumn()
					+";"+cell.getState().getRowSpan()+","+cell.getState().getColSpan()
					+") is referenced from position ("+i+","+j+") to the left.");
				if (j >= cell.getColumn() + cell.getState().getColSpan())
					log.warn("checkInvariants: Cell("+cell.getRow()+","+cell.getColumn()
				+";"+cell.getState().getRowSpan()+","+cell.getState().getColSpan()
				+") is referenced from position ("+i+","+j+") to the right.");
				JsCellBorder hborder = hborders.get(j);
				if (!"horizontal".equals(hborder.getOrientation())) {
					log.warn("checkInvariants: borders("+(2*i+2)+","+j+") has "
						+ "unexpected orientation "+hborder.getOrientation()+" (expected: horizontal).");
				}
				JsCellBorder vborder = vborders.get(j);
				if (!"vertical".equals(vborder.getOrientation())) {
					log.warn("checkInvariants: borders("+(2*i+1)+","+j+") has "
						+ "unexpected orientation "+vborder.getOrientation()+" (expected: vertical).");
				}
				// A horizontal line that crosses the inside of a taller cell must carry no stroke.
				if (i > cell.getRow() && i < cell.getRow() + cell.getState().getRowSpan()) {
					if (hborder.getStroke() != null) {
						log.warn("checkInvariants: borders("+(2*i+2)+","+j+") lies inside a multi-row "
							+ "cell and has non-null strokestyle.");						
					}
				}
				if (j > cell.getColumn() && j < cell.getColumn() + cell.getState().getColSpan()) {
					if (vborder.getStroke() != null) {
						log.warn("checkInvariants: borders("+(2*i+1)+","+j+") lies inside a multi-column "
							+ "cell and has non-null strokestyle.");						
					}
				}
			}
			JsCellBorder vborder = vborders.get(colWidths.length());
			if (!"vertical".equals(vborder.getOrientation())) {
				log.warn("checkInvariants: borders("+(2*i+1)+","+colWidths.length()+") has "
					+ "unexpected orientation "+vborder.getOrientation()+" (expected: vertical).");
			}
		}
		JsArray<JsCellBorder> hborders = cellBorders.get(2*rowHeights.length());
		if (hborders.length() != colWidths.length()) {
			log.warn("checkInvariants: borders("+(2*rowHeights.length())+") has unexpected size "+hborders.length()
					+" (expected: "+(colWidths.length())+").");
		}
		for (int j = 0; j < colWidths.length(); ++j) {
			JsCellBorder hborder = hborders.get(j);
			if (!"horizontal".equals(hborder.getOrientation())) {
				log.warn("checkInvariants: borders("+(2*rowHeights.length())+","+j+") has "
					+ "unexpected orientation "+hborder.getOrientation()+" (expected: horizontal).");
			}
		}
		
		// Fit the column widths (or row heights) to the table extent:
		if (!"left".equals(foldoutDirection) && !"right".equals(foldoutDirection)) {
			// In row-wise layouts the column widths are scaled to the stored width. Widths [50,
			// 50] with p2.x - p1.x = 150 give a factor of 1.5 and widths [75, 75]. A total of 10
			// or less instead moves p2.x to match the widths.
			double tw = 0.;
			for (int i = 0; i < colWidths.length(); ++i) {
				tw += colWidths.get(i);
			}
			if (tw > 10.) {
				double fac = (p2.getX() - p1.getX()) / tw;
				for (int i = 0; i < colWidths.length(); ++i) {
					colWidths.set(i, colWidths.get(i) * fac);
				}
			} else {
				p2 = JsPoint.newInstance(p1.getX() + tw, p2.getY());
			}
		} else {
			double th = 0.;
			for (int i = 0; i < rowHeights.length(); ++i) {
				th += rowHeights.get(i);
			}
			// Column-wise layouts scale row heights to the stored height in the same way, or move
			// p2.y when the total is 10 or less.
			if (th > 10.) {
				double fac = (p2.getY() - p1.getY()) / th;
				for (int i = 0; i < rowHeights.length(); ++i) {
					rowHeights.set(i, rowHeights.get(i) * fac);
				}
			} else {
				p2 = JsPoint.newInstance(p2.getX(), p1.getY() + th);
			}
		}
	}
	
	/**
	 * Deletes the selected rows, or the focus cell's rows when nothing is selected. Cells crossing
	 * the range are shortened, the grid and border rows are removed, and the focus goes to the
	 * same column in the nearest remaining row.
	 */
	public void deleteRows() {
		if (focus==null)
			return;
		
		// Ranges taken from the selection already contain whole cells; the focus fallback uses the
		// focus cell's full row span.
		int row0 = (lastSelection == null) ? focus.getRow() : lastSelection.getRowFrom();
		int nrows = (lastSelection == null) ? focus.getState().getRowSpan() : lastSelection.getRowSpan();
		// Refuses to delete every row, so the table always keeps at least one row.
		if (nrows >= rowHeights.length())
			return;
		int colHint = focus.getColumn();
		
		TableEditCell editCell = null;
		// Steps by each cell's column span so a wide cell is handled once. A cell starting above
		// the range and running into it keeps only its rows above the range, or loses nrows if it
		// reaches past the range.
		for (int j = 0; j < colWidths.length(); j+=editCell.getState().getColSpan()) {
			editCell = editCells[row0][j];
			if (editCell.getRow() < row0) {
				if (editCell.getRow() + editCell.getState().getRowSpan() > row0 + nrows) {
					// Multi-row cells reaching over the whole deletion range only lose the deleted rows.
					editCell.setSpan(idGenerator, editCell.getState().getRowSpan() - nrows, editCell.getState().getColSpan());
				} else {
					// For example, a cell at row 0 spanning 2 rows, with rows 1..2 deleted, ends
					// at row0 and gets span 1.
					editCell.setSpan(idGenerator, row0 - editCell.getRow(), editCell.getState().getColSpan());
				}
			}
		}

		editCell = null;
		// Cells that start inside the range and reach below it are cut to the part after the range
		// and re-anchored at row0 + nrows; the renumbering below moves them to row0. A cell at row
		// 2 spanning 3 rows, with rows 1..2 deleted, gets span 2, then row 3, then row 1.
		for (int j = 0; j < colWidths.length(); j+=editCell.getState().getColSpan()) {
			editCell = editCells[row0+nrows-1][j];
			if (editCell.getRow() >= row0 && editCell.getRow() + editCell.getState().getRowSpan() > row0 + nrows) {
				editCell.setSpan(idGenerator, editCell.getRow() + editCell.getState().getRowSpan() - (row0 + nrows), editCell.getState().getColSpan());
				editCell.setRow(row0 + nrows);
			}
		}
		
		// Erase Rows:
		JsArrays.splice(rowHeights, row0, nrows);
		
		// The new outer array reuses the old row arrays; only their order changes.
		TableEditCell[][] ocells = editCells;
		editCells = new TableEditCell[rowHeights.length()][colWidths.length()];
		System.arraycopy(ocells, 0, editCells, 0, row0);
		System.arraycopy(ocells, row0 + nrows, editCells, row0, rowHeights.length() - row0);
		
		// Anchors below the gap move up by nrows; positions inside spanning cells are skipped
		// because their stored coordinates do not match.
		for (int i = row0; i < rowHeights.length(); ++i) {
			for (int j = 0; j < colWidths.length(); ++j) {
				TableEditCell editCell2 = editCells[i][j];
				if (editCell2.getRow() == i + nrows && editCell2.getColumn() == j) {
					editCell2.setRow(i);
				}
			}
		}

		// Removes the vertical row of each deleted row and the horizontal line below it, keeping
		// the line above the range. For row0 = 1 and nrows = 1, indices 3 and 4 go.
		JsArrays.splice(cellBorders, 2*row0+1, 2*nrows);
		// When the last rows were deleted, the focus falls back to the new last row.
		if (row0 >= rowHeights.length()) {
			row0 = rowHeights.length() - 1;
		}
		if (row0 >= 0) {
			focus = editCells[row0][colHint];
		} else {
			focus = null;
		}
		checkInvariants();
		TableSelection selection = makeSelection(focus, focus, true);
		emitSelection(selection);
	}
	
	/**
	 * Inserts a row of the given height before index row, which may equal the row count to append.
	 * Cells spanning across the insertion line grow by one row; other positions get blank 1×1
	 * cells built with the focus cell's state. Requires a non-null focus.
	 */
	protected void insertRowAt(int row, double height) {
		int orows = editCells.length;
		
		// Insert row in table structure:
		JsArrays.insert(rowHeights, row, height);
		
		TableEditCell[][] ocells = editCells;
		editCells = new TableEditCell[rowHeights.length()][colWidths.length()];
		System.arraycopy(ocells, 0, editCells, 0, row);
		
		// j moves by each spanning cell's column span, so it stays on that cell's first column and
		// the cell fills all its columns in the new row.
		for (int j = 0; j < colWidths.length(); ) {
			int nn = 1;
			TableEditCell editCell = null;
			if (row < orows) {
				editCell = ocells[row][j];
				// Only a cell that starts above the line and continues below it is stretched.
				if (editCell.getRow() < row && editCell.getRow() + editCell.getState().getRowSpan() > row) {
					editCell.setSpan(idGenerator, editCell.getState().getRowSpan() + 1, editCell.getState().getColSpan());
					nn = editCell.getState().getColSpan();
				}
			}
			// Cells that start at or below the insertion row stay below the new row, so the new
			// position gets its own blank cell.
			if (editCell == null || editCell.getRow() >= row) {
				editCell = TableEditCell.generateBlankCell(idGenerator, palette, row, j, 1, 1, focus.getState());				
			}
			while (--nn >= 0)
				editCells[row][j++] = editCell;
		}
		// Rows from row onward move down by one; the new outer array reuses the old row arrays.
		System.arraycopy(ocells, row, editCells, row+1, rowHeights.length() - (row+1));
		
		// Walks upward from the bottom and moves each anchor that was one row higher down by one.
		for (int j = 0; j < colWidths.length(); ++j) {
			for (int i = rowHeights.length()-1; i > row; --i) {
				TableEditCell editCell = editCells[i][j];
				if (editCell.getRow() == i-1 && editCell.getColumn() == j) {
					editCell.setRow(i);
				}
			}
		}
		// Both new border arrays start empty, with one horizontal border per column and one
		// vertical per column plus the right edge.
		JsArray<JsCellBorder> hborders = JavaScriptObject.createArray().cast();
		JsArray<JsCellBorder> vborders = JavaScriptObject.createArray().cast();
		for (int j = 0; j < colWidths.length(); ++j) {
			hborders.push(makeHBorder(null));
		}
		for (int j = 0; j <= colWidths.length(); ++j) {
			vborders.push(makeVBorder(null));
		}
		// Inserting at 2*row puts the new horizontal line above the new row and its vertical row
		// after it, so the old line above row now lies between the new row and the old one.
		JsArrays.splice(cellBorders, 2*row, 0, hborders, vborders);		
		checkInvariants();

		TableSelection selection = makeSelection(focus, focus, true);
		emitSelection(selection);
	}
	
	/**
	 * Copies the height of the focus cell's first row.
	 */
	public void insertRowBefore() {
		if (focus == null)
			return;
		insertRowAt(focus.getRow(), rowHeights.get(focus.getRow()));
	}

	/**
	 * Inserts after the focus cell's whole row span, but copies the height of its first row.
	 */
	public void insertRowAfter() {
		if (focus == null)
			return;
		insertRowAt(focus.getRow()+focus.getState().getRowSpan(), rowHeights.get(focus.getRow()));
	}
	
	/**
	 * Column counterpart of deleteRows: deletes the selected columns or the focus cell's columns,
	 * never all of them, and refocuses at the focus row in the nearest remaining column.
	 */
	public void deleteColumns() {
		if (focus==null)
			return;
		
		int col0 = (lastSelection == null) ? focus.getColumn() : lastSelection.getColFrom();
		int ncols = (lastSelection == null) ? focus.getState().getColSpan() : lastSelection.getColSpan();
		if (ncols >= colWidths.length())
			return;
		int rowHint = focus.getRow();
		
		TableEditCell editCell = null;
		// Steps by row span. Cells starting left of the range and running into it keep their
		// columns left of it, or lose ncols when they reach past it.
		for (int i = 0; i < rowHeights.length(); i+=editCell.getState().getRowSpan()) {
			editCell = editCells[i][col0];
			if (editCell.getColumn() < col0) {
				if (editCell.getColumn() + editCell.getState().getColSpan() > col0 + ncols) {
					editCell.setSpan(idGenerator, editCell.getState().getRowSpan(), editCell.getState().getColSpan() - ncols);
				} else {
					editCell.setSpan(idGenerator, editCell.getState().getRowSpan(), col0 - editCell.getColumn());
				}
			}
		}
		
		editCell = null;
		// Cells starting in the range and reaching past it are cut and re-anchored at col0 +
		// ncols; renumbering below moves them to col0.
		for (int i = 0; i < rowHeights.length(); i+=editCell.getState().getRowSpan()) {
			editCell = editCells[i][col0+ncols-1];
			if (editCell.getColumn() >= col0 && editCell.getColumn() + editCell.getState().getColSpan() > col0 + ncols) {
				editCell.setSpan(idGenerator, editCell.getState().getRowSpan(), editCell.getColumn() + editCell.getState().getColSpan() - (col0 + ncols));
				editCell.setColumn(col0 + ncols);
			}
		}
		
		// Erase Columns:
		JsArrays.splice(colWidths, col0, ncols);

		TableEditCell[][] ocells = editCells;
		editCells = new TableEditCell[rowHeights.length()][colWidths.length()];
		// Each row array is rebuilt without the deleted columns.
		for (int i = 0; i < rowHeights.length(); ++i) {
			System.arraycopy(ocells[i], 0, editCells[i], 0, col0);
			System.arraycopy(ocells[i], col0+ncols, editCells[i], col0, colWidths.length() - col0);
		}
		
		// Anchors right of the gap move left by ncols.
		for (int j = col0; j < colWidths.length(); ++j) {
			for (int i = 0; i < rowHeights.length(); ++i) {
				TableEditCell editCell2 = editCells[i][j];
				if (editCell2.getRow() == i && editCell2.getColumn() == j + ncols) {
					editCell2.setColumn(j);
				}
			}
		}
		
		// Horizontal rows lose the deleted columns' borders. Vertical rows lose each deleted
		// column's left edge, so the right edge of the last deleted column becomes the border at
		// col0.
		for (int i = 0; i <= 2*rowHeights.length(); ++i) {
			JsArrays.splice(cellBorders.get(i), col0, ncols);
		}
		
		// When the last columns were deleted, the focus falls back to the new last column.
		if (col0 >= colWidths.length()) {
			col0 = colWidths.length() - 1;
		}
		if (col0 >= 0) {
			focus = editCells[rowHint][col0];
		} else {
			focus = null;
		}
		checkInvariants();
		TableSelection selection = makeSelection(focus, focus, true);
		emitSelection(selection);
	}

	/**
	 * Column counterpart of insertRowAt: inserts a column of the given width before index col,
	 * stretches cells spanning across it and fills the rest with blank cells built with the focus
	 * cell's state. Requires a non-null focus.
	 */
	protected void insertColumnAt(int col, double width) {
		int ocols = colWidths.length();
		
		// Insert col in table structure:
		JsArrays.insert(colWidths, col, width);
		
		TableEditCell[][] ocells = editCells;
		editCells = new TableEditCell[rowHeights.length()][colWidths.length()];
		// i moves by a stretched cell's row span, so that cell fills the new column in each of its
		// rows.
		for (int i = 0; i < rowHeights.length(); ) {
			int nn = 1;
			TableEditCell editCell = null;
			if (col < ocols) {
				editCell = ocells[i][col];
				if (editCell.getColumn() < col && editCell.getColumn() + editCell.getState().getColSpan() > col) {
					editCell.setSpan(idGenerator, editCell.getState().getRowSpan(), editCell.getState().getColSpan()+1);
					nn = editCell.getState().getRowSpan();
				}
			}
			if (editCell == null || editCell.getColumn() >= col) {
				editCell = TableEditCell.generateBlankCell(idGenerator, palette, i, col, 1, 1, focus.getState());				
			}
			// Each pass copies one whole row: the columns before col, the new entry, then the old
			// columns shifted right.
			while (--nn >= 0) {
				System.arraycopy(ocells[i], 0, editCells[i], 0, col);
				editCells[i][col] = editCell;
				System.arraycopy(ocells[i], col, editCells[i], col+1, colWidths.length() - (col+1));
				++i;
			}
		}
		
		// Scans each row from the right and moves anchors that were one column further left by
		// one.
		for (int i = 0; i < rowHeights.length(); ++i) {
			for (int j = colWidths.length()-1; j > col; --j) {
				TableEditCell editCell = editCells[i][j];
				if (editCell.getRow() == i && editCell.getColumn() == j - 1) {
					editCell.setColumn(j);
				}
			}
		}

		// Horizontal rows get a new border for the new column. In vertical rows the new border
		// goes in at col, so the old left edge of column col now lies between the new column and
		// the old one.
		for (int i = 0; i <= 2*rowHeights.length(); i+=2) {
			JsArrays.insert(cellBorders.get(i), col, makeHBorder(null));
		}
		for (int i = 1; i < 2*rowHeights.length(); i+=2) {
			JsArrays.insert(cellBorders.get(i),  col,  makeVBorder(null));
		}
		checkInvariants();
		TableSelection selection = makeSelection(focus, focus, true);
		emitSelection(selection);
	}

	/**
	 * Copies the width of the focus cell's first column.
	 */
	public void insertColumnBefore() {
		if (focus == null)
			return;
		insertColumnAt(focus.getColumn(), colWidths.get(focus.getColumn()));
	}

	/**
	 * Inserts after the focus cell's whole column span, but copies the width of its first column.
	 */
	public void insertColumnAfter() {
		if (focus == null)
			return;
		insertColumnAt(focus.getColumn()+focus.getState().getColSpan(), colWidths.get(focus.getColumn()));
	}

	/**
	 * Registers through the widget's handler manager, so TableFocusEvent.fire calls from this view
	 * reach these handlers.
	 */
	@Override
	public HandlerRegistration addTableFocusEventHandler(TableFocusEventHandler handler) {
		return addHandler(handler, TableFocusEvent.getType());
	}

	/**
	 * Handlers get the events fired by emitSelection and by the mouse-down that clears the
	 * selection, including null selections.
	 */
	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<TableSelection> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}

	/**
	 * Maps an operation name to the matching method; names it does not know are logged and
	 * ignored.
	 */
	@Override
	public void onSelection(SelectionEvent<String> event) {
		log.info("DraftTableView.onSelection with event.getSelectedItem() == " + event.getSelectedItem() + " called.");
		if ("deleteRows".equals(event.getSelectedItem()))
			deleteRows();
		else if ("deleteColumns".equals(event.getSelectedItem()))
			deleteColumns();
		else if ("joinSelection".equals(event.getSelectedItem()))
			joinSelection();
		else if ("splitSelection".equals(event.getSelectedItem()))
			splitSelection();
		else if ("insertRowBefore".equals(event.getSelectedItem()))
			insertRowBefore();
		else if ("insertRowAfter".equals(event.getSelectedItem()))
			insertRowAfter();
		else if ("insertColumnBefore".equals(event.getSelectedItem()))
			insertColumnBefore();
		else if ("insertColumnAfter".equals(event.getSelectedItem()))
			insertColumnAfter();
		else {
			log.warn("Unknown table operation [" + event.getSelectedItem() + "] issued by a SelectionEvent.");
		}
	}
}
