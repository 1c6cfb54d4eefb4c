/*
 * Assembles the table editor from several parts. A cell-property panel sits on top and a URL
 * editor on the right; below them is a toolbar of row, column and selection buttons over a
 * scrollable DraftTableView, which holds a working copy of the table. Listeners link the parts in
 * both directions: selection and focus from the table view update the cell panel, while the cell
 * panel's selection, value and open events drive the view or the URL editor, and a picked URL goes
 * back into the cell panel. reset reloads the view from the shape. fireChanges reads the view's
 * state and builds a command for each property that differs.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.OpenEvent;
import com.google.gwt.event.logical.shared.OpenHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.PushButton;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.ScrollPanel;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.gwt.extras.base.JsArrays;
import org.evdevia.sketch.gwt.entities.canvas.editors.entities.AbstrShapeEditor;
import org.evdevia.sketch.gwt.entities.canvas.helpers.ShapeChangeHelper;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesShapeEditorVisitor;
import org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.DraftTableView;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.TableCellPanel;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.TableEditCell;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.TableSelection;
import org.evdevia.sketch.gwt.scientific.canvas.editors.parts.UrlEditorPanel;
import org.evdevia.sketch.gwt.scientific.canvas.events.TableFocusEvent;
import org.evdevia.sketch.gwt.scientific.canvas.events.TableFocusEventHandler;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificNameMessages;
import org.evdevia.sketch.gwt.scientific.canvas.resources.ScientificImages;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;

/**
 * RequiresResize lets a resizing parent reach onResize, which passes the call on to the dock
 * layout.
 */
public class TableShapeEditor extends AbstrShapeEditor<JsTable> implements RequiresResize {

	private final DockLayoutPanel base;

	private final TableCellPanel cellPanel;

	private final DockLayoutPanel tablePanel;
	private final HorizontalPanel buttonPanel;
	private final PushButton insertRowAfterBtn;
	private final PushButton insertRowBeforeBtn;
	private final PushButton deleteRowBtn;

	private final PushButton insertColAfterBtn;
	private final PushButton insertColBeforeBtn;
	private final PushButton deleteColBtn;

	private final PushButton splitSelectionBtn;
	private final PushButton joinSelectionBtn;

	private final ScrollPanel scrollPanel;
	private final DraftTableView tableView;

	private final UrlEditorPanel urlEditorPanel;
	
	private final ListBox foldoutSelector;
	
	public TableShapeEditor(final JsTable shape, EntitiesShapeEditorVisitor bv) {
		super(shape, bv);
		cellPanel = new TableCellPanel(bv);

		foldoutSelector = new ListBox();
		foldoutSelector.addItem(ScientificMessages.INSTANCE.down(), "down");
		foldoutSelector.addItem(ScientificMessages.INSTANCE.right(), "right");
		foldoutSelector.addItem(ScientificMessages.INSTANCE.left(), "left");
		foldoutSelector.addItem(ScientificMessages.INSTANCE.up(), "up");
		foldoutSelector.setTitle(ScientificMessages.INSTANCE.foldOutDirection());
		// The direction is selected before the change handler is attached. If the shape has no
		// direction, the list box stays on its default first entry.
		updateFoldoutSelector(shape.getFoldoutDirection());
		// This handler and the button handlers below use tableView, which is a final field
		// assigned later in this constructor. They only run on user events after construction,
		// when the field is set.
		foldoutSelector.addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				int selected  = foldoutSelector.getSelectedIndex();
				String value = foldoutSelector.getValue(selected);
				tableView.setFoldoutDirection(value);
				// Left and right foldouts use vertical inner borders; down and up use horizontal
				// ones.
				if ("left".equals(value) ||
					"right".equals(value))
					cellPanel.setInnerBorderOrientation("vertical");
				else
					cellPanel.setInnerBorderOrientation("horizontal");
			}
		});
		
		// The open event's target is a URL string, which is loaded into the URL editor.
		cellPanel.addOpenHandler(new OpenHandler<String>() {
			@Override
			public void onOpen(OpenEvent<String> event) {
				showUrlEditor(event.getTarget());
			}
		});

		cellPanel.addSelectionHandler(new SelectionHandler<TableSelection>() {
			@Override
			public void onSelection(SelectionEvent<TableSelection> event) {
				tableView.setSelectionState(event.getSelectedItem());
			}
		});

		cellPanel.addValueChangeHandler(new ValueChangeHandler<JsAbstrTableCell>() {
			@Override
			public void onValueChange(ValueChangeEvent<JsAbstrTableCell> event) {
				tableView.setFocusState(event.getValue());
			}

		});

		tablePanel = new DockLayoutPanel(Style.Unit.PX);

		buttonPanel = new HorizontalPanel();

		insertRowAfterBtn = new PushButton(new Image(ScientificImages.INSTANCE.insertRowAfter()));
		insertRowAfterBtn.setTitle(ScientificMessages.INSTANCE.insertRowAfter());
		insertRowAfterBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				tableView.insertRowAfter();
			}
		});
		buttonPanel.add(insertRowAfterBtn);

		insertRowBeforeBtn = new PushButton(new Image(ScientificImages.INSTANCE.insertRowBefore()));
		insertRowBeforeBtn.setTitle(ScientificMessages.INSTANCE.insertRowBefore());
		insertRowBeforeBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				tableView.insertRowBefore();
			}
		});
		buttonPanel.add(insertRowBeforeBtn);

		deleteRowBtn = new PushButton(new Image(ScientificImages.INSTANCE.deleteRow()));
		deleteRowBtn.setTitle(ScientificMessages.INSTANCE.deleteRow());
		deleteRowBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				tableView.deleteRows();
			}
		});
		buttonPanel.add(deleteRowBtn);

		insertColAfterBtn = new PushButton(new Image(ScientificImages.INSTANCE.insertColAfter()));
		insertColAfterBtn.setTitle(ScientificMessages.INSTANCE.insertColumnAfter());
		insertColAfterBtn.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				tableView.insertColumnAfter();
			}
		});
		buttonPanel.add(insertColAfterBtn);

		insertColBeforeBtn = new PushButton(new Image(ScientificImages.INSTANCE.insertColBefore()));
		insertColBeforeBtn.setTitle(ScientificMessages.INSTANCE.insertColumnBefore());
		insertColBeforeBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				tableView.insertColumnBefore();
			}
		});
		buttonPanel.add(insertColBeforeBtn);

		deleteColBtn = new PushButton(new Image(ScientificImages.INSTANCE.deleteCol()));
		deleteColBtn.setTitle(ScientificMessages.INSTANCE.deleteColumn());
		deleteColBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				tableView.deleteColumns();
			}
		});
		buttonPanel.add(deleteColBtn);

		splitSelectionBtn = new PushButton(new Image(ScientificImages.INSTANCE.splitSelection()));
		splitSelectionBtn.setTitle(ScientificMessages.INSTANCE.splitSelection());
		splitSelectionBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				tableView.splitSelection();
			}
		});
		buttonPanel.add(splitSelectionBtn);

		joinSelectionBtn = new PushButton(new Image(ScientificImages.INSTANCE.joinSelection()));
		joinSelectionBtn.setTitle(ScientificMessages.INSTANCE.joinSelection());
		joinSelectionBtn.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				tableView.joinSelection();
			}
		});
		buttonPanel.add(joinSelectionBtn);

		buttonPanel.add(foldoutSelector);

		
		tableView = new DraftTableView(bv.getIdGenerator());
		tableView.addSelectionHandler(new SelectionHandler<TableSelection>() {
			@Override
			public void onSelection(SelectionEvent<TableSelection> event) {
				cellPanel.setSelection(event.getSelectedItem());
			}
		});
		tableView.addTableFocusEventHandler(new TableFocusEventHandler() {
			@Override
			public void onTableFocusEvent(TableFocusEvent event) {
				TableEditCell ec = event.getEditCell();
				// A null edit cell means nothing is focused, so the cell panel is cleared rather
				// than filled from a cell state.
				if (null == ec)
					cellPanel.reset();
				else
					cellPanel.setState(ec.getState());
			}
		});

		scrollPanel = new ScrollPanel();
		scrollPanel.setWidget(tableView);
		// The toolbar takes a 32 px strip at the top, and the scroll panel fills the rest of the
		// table area.
		tablePanel.addNorth(buttonPanel, 32);
		tablePanel.add(scrollPanel);

		urlEditorPanel = new UrlEditorPanel("org.evdevia.sketch.richtext::RichTextUrl", "350px", "550px");
		urlEditorPanel.addValueChangeHandler(new ValueChangeHandler<String>() {
			@Override
			public void onValueChange(ValueChangeEvent<String> event) {
				cellPanel.setDataUrl(urlEditorPanel.getSelectedUrl(), urlEditorPanel.getSelectedResultType());
			}
		});
		
		// Dock children are added edges first and centre last: the URL editor takes 350 px on the
		// east, the cell panel 155 px on the north, and the table panel fills the rest. With a
		// 1150x550 base, that leaves the table 800 px wide and 395 px high.
		base = new DockLayoutPanel(Style.Unit.PX);
		base.addEast(urlEditorPanel, 350);
		base.addNorth(cellPanel, 155);
		base.add(tablePanel);
		base.setSize("1150px", "550px");
		initWidget(base);

		// The shape is loaded only after all handlers are wired. The focus is then read directly
		// to fill the cell panel, the same way the focus handler does.
		tableView.setShape(shape);

		TableEditCell editCell = tableView.getFocus();
		if (null == editCell)
			cellPanel.reset();
		else
			cellPanel.setState(editCell.getState());
	}
	
	/**
	 * Does nothing when the direction is null or already selected. Otherwise it searches the items
	 * for a matching value, so "left" selects index 2. An unknown value leaves the selection
	 * unchanged.
	 */
	private void updateFoldoutSelector(String direction) {
		if (null == direction)
			return;
		int selected  = foldoutSelector.getSelectedIndex();
		if (-1 != selected && direction.equals(foldoutSelector.getValue(selected)))
			return;
		for (int i = 0; i < foldoutSelector.getItemCount(); ++i) {
			if (direction.equals(foldoutSelector.getValue(i))) {
				foldoutSelector.setSelectedIndex(i);
				return;
			}
		}
	}

	@Override
	public void onResize() {
		// The call is passed to the root DockLayoutPanel so it can lay out its regions again.
		base.onResize();
	}

	@Override
	public String getShapeName() {
		return ScientificNameMessages.INSTANCE.table();
	}
	
	public void showUrlEditor(String url) {
		urlEditorPanel.setSelectedValues(url, "", url);
	}

	@Override
	public void reset() {
		tableView.setShape(getShape());
		// Unlike the constructor, reset treats a missing direction as "down", so the selector
		// always ends up on a known item.
		updateFoldoutSelector(getShape().getFoldoutDirection() == null ? "down" : getShape().getFoldoutDirection());
		TableEditCell editCell = tableView.getFocus();
		if (null == editCell)
			cellPanel.reset();
		else
			cellPanel.setState(editCell.getState());
	}

	@Override
	public void fireChanges() {
		// The view's working copy is compared with the original shape, so only edits made in this
		// editor produce commands.
		JsTable state = tableView.getState();
		List<ShapeCmd> cmds = new ArrayList<ShapeCmd>();
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p1", state.getP1());
		ShapeChangeHelper.changeIfMoved(cmds, getShape(), "p2", state.getP2());
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "dataOrder", state.getDataOrder());
		
		// The direction is read from the list box, because its change handler is what pushes the
		// value into the view.
		int selected  = foldoutSelector.getSelectedIndex();
		String value = foldoutSelector.getValue(selected);
		ShapeChangeHelper.changeIfModified(cmds, getShape(), "foldoutDirection", value);
		
		// cellBorders is an array of arrays. The outer lengths are compared first, then each inner
		// array with JsArrays.equals, stopping at the first mismatch; with three entries each
		// where the second differs, the loop breaks at i=1. Any difference replaces the whole
		// property in one command.
		boolean bordersChanged = getShape().getCellBorders().length() != state.getCellBorders().length();
		if (!bordersChanged) {
			for (int i = 0; i < getShape().getCellBorders().length(); ++i) {
				if (!JsArrays.equals((JsArray) getShape().getCellBorders().get(i), (JsArray) state.getCellBorders().get(i))) {
					bordersChanged = true;
					break;
				}
			}
		}
		if (bordersChanged)
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "cellBorders", state.getCellBorders()));
		
		// Row heights, column widths and cells are each compared with JsArrays.equals and replaced
		// as a whole when they differ.
		if (!JsArrays.equals(getShape().getRowHeights(), state.getRowHeights())) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "rowHeights", state.getRowHeights()));
		}

		if (!JsArrays.equals(getShape().getColWidths(), state.getColWidths())) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "colWidths", state.getColWidths()));
		}
		
		if (!JsArrays.equals(getShape().getCells(), state.getCells())) {
			cmds.add(new ChangeObjectPropertyCmd(getShape(), "cells", state.getCells()));
		}
		
		// All collected commands, from moved points to replaced arrays, are handed over in one
		// call.
		ShapeChangeHelper.raiseChanges(cmds, getShape());
	}
}
