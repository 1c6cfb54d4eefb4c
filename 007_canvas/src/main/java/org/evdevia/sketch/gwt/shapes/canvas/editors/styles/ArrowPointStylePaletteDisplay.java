/*
 * Shows every style in JsArrowPointTypes.allStyles as a stacked ArrowPointStyleDisplay in a
 * one-column grid. It listens for clicks on each display and keeps at most one of them marked as
 * selected. It then fires its own SelectionEvent carrying the chosen style string. update rebuilds
 * all the displays and restores the previous selection by id; it runs at construction and again on
 * each attach. The constructor calls update before setSelected because setSelected does nothing
 * while displays is null.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.styles;

import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.shapes.voc.JsArrowPointTypes;

public class ArrowPointStylePaletteDisplay extends Composite implements HasSelectionHandlers<String>, SelectionHandler<String> {
	private static final JsLog log = LogEngine.getLog("ArrowPointStylePaletteDisplay");

	private static final int DEFAULT_WIDTH = 80;

	private static final int DEFAULT_PANEL_HEIGHT = 21;

	/** The grid where we display the different arrow point styles as canvases */
	private Grid pointStyleGrid;

	/**
	 * Holds the handler registrations on the current displays, so the next rebuild can detach
	 * them.
	 */
	private List<HandlerRegistration> registrations;

	/** The different arrow point styles as mapped by their style id */
	private Map<String, ArrowPointStyleDisplay> displays;

	private ArrowPointStyleDisplay selected;

	private int width;

	private int panelHeight;

	private boolean pointLeft;

	public ArrowPointStylePaletteDisplay(boolean pointLeft) {
		this("none", pointLeft);
	}

	public ArrowPointStylePaletteDisplay(String selectedId, boolean pointLeft) {
		this(selectedId, DEFAULT_WIDTH, DEFAULT_PANEL_HEIGHT, pointLeft);
	}

	public ArrowPointStylePaletteDisplay(String selectedId, int width, int singleHeight, boolean pointLeft) {
		this.width = width;
		this.panelHeight = singleHeight;

		pointStyleGrid = new Grid();
		pointStyleGrid.setCellPadding(0);
		pointStyleGrid.setCellSpacing(0);
		pointStyleGrid.setBorderWidth(0);
		this.pointLeft = pointLeft;
		initWidget(pointStyleGrid);

		update();
		setSelected(selectedId);
	}

	protected void update() {
		if (log.isDebugEnabled()) {
			log.debug("update() called");
		}
		// Removing the old handlers stops discarded displays from calling back into this palette
		// after they are replaced.
		if (registrations != null) {
			for (HandlerRegistration hr : registrations) {
				hr.removeHandler();
			}
			registrations.clear();
		}
		else {
			registrations = new ArrayList<HandlerRegistration>();
		}

		// The id is read before the rebuild because the old display objects are dropped below.
		String selectedId = getSelectedId();
		pointStyleGrid.clear();
		if (displays != null) {
			displays.clear();
			displays = null;
		}

		displays = new HashMap<String, ArrowPointStyleDisplay>();

		String[] pointStyles = JsArrowPointTypes.allStyles;
		int column = 0;
		int rows = 1;
		// The grid grows by one row per style while column stays 0. For example, three styles end
		// up in cells (0,0), (1,0) and (2,0) of a 3 by 1 grid.
		for (int i = 0; i < pointStyles.length; i++) {
			pointStyleGrid.resize(rows, 1);
			String point = pointStyles[i];
			ArrowPointStyleDisplay display = new ArrowPointStyleDisplay(point, width, panelHeight, pointLeft);
			registrations.add(display.addSelectionHandler(this));
			displays.put(point, display);
			pointStyleGrid.setWidget(rows - 1, column, display);
			rows++;
		}
		// Restoring the selection here only re-marks the display and fires no SelectionEvent. An
		// id missing from the new map leaves nothing selected.
		selected = selectedId == null ? null : displays.get(selectedId);
		if (selected != null)
			selected.setSelected(true);
	}

	@Override
	protected void onAttach() {
		super.onAttach();

// Each attach rebuilds and redraws every display.
REDRAWCANVASSES: {
			update();
		}
	}

	/**
	 * This method is called when the user has selected a style. This will mark
	 * it as selected, unmark the previously selected style and fire a
	 * {@link SelectionEvent}. Selecting the already selected style again
	 * deselects it.
	 * 
	 * @param styleDisplay
	 *            the {@link ArrowPointStyleDisplay} to select
	 */
	protected void selectStyle(ArrowPointStyleDisplay styleDisplay) {
		// Clicking the display that is already selected clears it, so the event then carries null.
		if (selected != null) {
			selected.setSelected(false);
			if (selected == styleDisplay) {
				styleDisplay = null;
			}
		}
		selected = styleDisplay;
		if (selected != null)
			selected.setSelected(true);

		SelectionEvent.fire(this, selected == null ? null : selected.getPaletteElement());
	}

	/**
	 * An unknown id falls back to the "none" entry. If that is missing too, nothing changes.
	 * Passing the currently selected id toggles it off through selectStyle.
	 */
	public void setSelected(String selected) {
		if (displays == null)
			return;

		ArrowPointStyleDisplay disp = displays.get(selected);
		if (disp == null) {
			disp = displays.get("none");
		}
		if (disp == null)
			return;
		selectStyle(disp);
	}

	public String getSelectedId() {
		if (selected == null)
			return null;
		return selected.getElementId();
	}

	public void onSelection(SelectionEvent<String> event) {
		if (log.isDebugEnabled()) {
			log.debug("Caught arrowPoint selectEvent");
		}
		// The cast relies on this handler being registered only on ArrowPointStyleDisplay
		// instances created in update.
		ArrowPointStyleDisplay display = (ArrowPointStyleDisplay) event.getSource();
		selectStyle(display);
	}

	public HandlerRegistration addSelectionHandler(SelectionHandler<String> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
