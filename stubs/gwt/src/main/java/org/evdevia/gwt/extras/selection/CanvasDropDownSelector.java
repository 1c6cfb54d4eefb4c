/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.selection): a canvas that
 * shows the selected element; a click opens a popup grid of canvases, one per element (and one
 * for null if allowed), and picking one sets the value and fires a ValueChangeEvent.
 */
package org.evdevia.gwt.extras.selection;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.ScrollPanel;

public class CanvasDropDownSelector<T> extends Composite implements HasValue<T>, HasEnabled {
	private final ICanvasSelectionRenderer<T> renderer;
	private final CanvasObjectDisplay<T> display;
	private final PopupPanel popup = new PopupPanel(true);
	private final ScrollPanel popupContent = new ScrollPanel();
	private List<T> elements = new ArrayList<T>();
	private boolean allowNull;
	private boolean enabled = true;
	private int cellWidth = 22;
	private int cellHeight = 22;
	private int cellMargin = 2;
	private int columns = 4;

	public CanvasDropDownSelector(ICanvasSelectionRenderer<T> renderer) {
		this.renderer = renderer;
		this.display = new CanvasObjectDisplay<T>(renderer);
		initWidget(display);
		popup.setWidget(popupContent);
		popup.addAutoHidePartner(display.getElement());
		display.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				if (!enabled)
					return;
				if (popup.isShowing()) {
					popup.hide();
				} else {
					fillPopup();
					popup.setPopupPosition(getAbsoluteLeft(), getAbsoluteTop() + getOffsetHeight());
					popup.show();
				}
			}
		}, ClickEvent.getType());
	}

	private void fillPopup() {
		final FlexTable grid = new FlexTable();
		grid.setCellSpacing(cellMargin);
		final List<T> all = new ArrayList<T>();
		if (allowNull)
			all.add(null);
		all.addAll(elements);
		for (int i = 0; i < all.size(); i++) {
			final T element = all.get(i);
			final Canvas c = Canvas.createIfSupported();
			c.setPixelSize(cellWidth, cellHeight);
			c.setCoordinateSpaceWidth(cellWidth);
			c.setCoordinateSpaceHeight(cellHeight);
			renderer.draw(c.getContext2d(), cellWidth, cellHeight, element, element == null ? getValue() == null : element.equals(getValue()));
			c.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					popup.hide();
					setValue(element, true);
				}
			});
			grid.setWidget(i / columns, i % columns, c);
		}
		popupContent.setWidget(grid);
	}

	public void setElements(List<T> elements) {
		this.elements = new ArrayList<T>(elements);
	}

	public void setAllowNull(boolean allowNull) {
		this.allowNull = allowNull;
	}

	public void setCellWidth(int cellWidth) {
		this.cellWidth = cellWidth;
	}

	public void setCellHeight(int cellHeight) {
		this.cellHeight = cellHeight;
	}

	public void setCellMargin(int cellMargin) {
		this.cellMargin = cellMargin;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public void setPopupSize(int width, int height) {
		popupContent.setPixelSize(width, height);
	}

	@Override
	public void setPixelSize(int width, int height) {
		display.setPixelSize(width, height);
	}

	public void refresh() {
		display.refresh();
	}

	@Override
	public T getValue() {
		return display.getValue();
	}

	@Override
	public void setValue(T value) {
		setValue(value, false);
	}

	@Override
	public void setValue(T value, boolean fireEvents) {
		display.setValue(value);
		if (fireEvents)
			ValueChangeEvent.fire(this, value);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<T> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled)
			popup.hide();
	}
}
