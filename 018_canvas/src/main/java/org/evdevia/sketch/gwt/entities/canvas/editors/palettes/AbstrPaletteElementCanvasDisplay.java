/*
 * Base for widgets that draw one palette element on a small canvas and report clicks on it as
 * selections. The subclass draws in update, which setPaletteElement calls after storing the
 * element, and names elements through getIdOfElement. The constructor stores the element without
 * calling update, so nothing is drawn until setPaletteElement runs or the subclass draws on its
 * own.
 */
package org.evdevia.sketch.gwt.entities.canvas.editors.palettes;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;

/**
 * Shows one palette element on a small canvas; a click on it fires a selection of the element.
 */
public abstract class AbstrPaletteElementCanvasDisplay<E> extends Composite implements HasSelectionHandlers<E> {
	protected final PaletteCanvasPanel canvas;

	/**
	 * May be null; getElementId then returns null without asking the subclass.
	 */
	private E element;

	protected AbstrPaletteElementCanvasDisplay(E element, int width, int height) {
		this.element = element;
		this.canvas = new PaletteCanvasPanel(width, height);
		initWidget(canvas);
		setStylePrimaryName("gwt-entities-canvas-PaletteElement");
		canvas.getPanel().addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				// The element is read at click time, so it reflects the latest setPaletteElement.
				SelectionEvent.fire(AbstrPaletteElementCanvasDisplay.this, getPaletteElement());
			}
		});
	}

	/**
	 * The id an element is known by.
	 */
	protected abstract String getIdOfElement(E e);

	/**
	 * Draws the element on the canvas.
	 */
	protected abstract void update();

	public String getElementId() {
		return element == null ? null : getIdOfElement(element);
	}

	public E getPaletteElement() {
		return element;
	}

	public void setPaletteElement(E element) {
		this.element = element;
		update();
	}

	public void setSelected(boolean selected) {
		// Only toggles the dependent style, "gwt-entities-canvas-PaletteElement-selected" under
		// this primary name; no event is fired.
		setStyleDependentName("selected", selected);
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<E> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
