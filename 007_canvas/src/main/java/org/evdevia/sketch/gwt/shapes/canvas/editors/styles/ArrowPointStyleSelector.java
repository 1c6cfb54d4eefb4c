/*
 * Combines a header swatch showing the current arrow point style with a drop-down palette of all
 * styles inside a DisclosurePopOut. The selector registers itself as the palette's selection
 * handler. When the palette fires, the header switches to the chosen style and the pop-out closes.
 * Both widgets are redrawn whenever the selector is attached.
 */
package org.evdevia.sketch.gwt.shapes.canvas.editors.styles;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Composite;

import org.evdevia.gwt.extras.dialog.DisclosurePopOut;

public class ArrowPointStyleSelector extends Composite implements SelectionHandler<String> {
	private static final int DEFAULT_WIDTH = 80;

	private static final int DEFAULT_PANEL_HEIGHT = 21;

	private static final String DEFAULT_STYLE_NAME = "gwt-entities-canvas-FillStyleSelector";

	/**
	 * The header swatch gets the base style name with a "-header" suffix.
	 */
	private static final String HEAD_STYLE_NAME = DEFAULT_STYLE_NAME + "-header";

	private final ArrowPointStyleDisplay selectedDisplay;

	private final ArrowPointStylePaletteDisplay paletteDisplay;

	private DisclosurePopOut panel;

	public ArrowPointStyleSelector(boolean pointLeft) {
		this("none", pointLeft);
	}

	public ArrowPointStyleSelector(String selectedStyle, boolean pointleft) {
		this(selectedStyle, DEFAULT_WIDTH, DEFAULT_PANEL_HEIGHT, pointleft);
	}

	public ArrowPointStyleSelector(String selectedStyle, int totalWidth, int panelHeight, boolean pointLeft) {
		selectedDisplay = new ArrowPointStyleDisplay(selectedStyle, totalWidth, panelHeight, pointLeft);
		selectedDisplay.setStylePrimaryName(HEAD_STYLE_NAME);
		paletteDisplay = new ArrowPointStylePaletteDisplay(selectedStyle, totalWidth, panelHeight, pointLeft);
		paletteDisplay.addSelectionHandler(this);

		panel = new DisclosurePopOut();
		panel.setHeaderWidget(selectedDisplay);
		panel.setPopoutWidget(paletteDisplay);
		panel.setStylePrimaryName(DEFAULT_STYLE_NAME);
		initWidget(panel);
		panel.setLocked(false);
	}

	/**
	 * Redraws the header and rebuilds the palette so their canvases are painted once the selector
	 * is in the page.
	 */
	@Override
	protected void onAttach() {
		super.onAttach();
		selectedDisplay.update();
		paletteDisplay.update();
	}

	/**
	 * The selected id comes from the header display, not from the palette's marked entry.
	 */
	public String getSelectedId() {
		return selectedDisplay.getElementId();
	}

	public ArrowPointStyleDisplay getSelectionDisplay() {
		return selectedDisplay;
	}

	public ArrowPointStylePaletteDisplay getPaletteDisplay() {
		return paletteDisplay;
	}

	/**
	 * When the palette reports a deselection, the item is null, and that null is handed to the
	 * header.
	 */
	public void onSelection(SelectionEvent<String> event) {
		String selected = event.getSelectedItem();
		selectedDisplay.setPaletteElement(selected);
		panel.setOpen(false);
	}

	/**
	 * Only the header changes here; the palette keeps whatever entry it had marked.
	 */
	public void setSelectedId(String id) {
		selectedDisplay.setPaletteElement(id);
		panel.setOpen(false);
	}
}
