/*
 * Header bar for one ordinate entry, showing a localized caption built from its index with two
 * icon buttons on the right for adding an entry below it and removing it. Clicks become
 * SelectionEvents carrying ADD_BELOW or REMOVE, which listeners receive through
 * addSelectionHandler. When entries are renumbered, setIdx rebuilds the caption from the same
 * message.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PushButton;

import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;

public class OrdinateHeader extends Composite implements HasSelectionHandlers<String> {
	public static final String ADD_BELOW = "add-below";
	public static final String REMOVE = "remove";

	/**
	 * Binds one button to its action string and fires it as a selection from the enclosing header.
	 */
	private class Handler implements ClickHandler {
		private final String action;

		public Handler(String action) {
			this.action = action;
		}

		@Override
		public void onClick(ClickEvent event) {
			SelectionEvent.fire(OrdinateHeader.this, action);
			// Keeps the click from also reaching widgets that contain this header.
			event.stopPropagation();
		}
	}

	private final LayoutPanel panel = new LayoutPanel();
	private final Label label;
	private final PushButton removeButton;
	private final PushButton addBelowButton;

	/**
	 * The caption comes from ScientificMessages.ordinate(idx), so the displayed text follows the
	 * current locale.
	 */
	public OrdinateHeader(int idx) {
		this.label = new Label(ScientificMessages.INSTANCE.ordinate(idx));
		this.addBelowButton = new PushButton();
		this.addBelowButton.setStyleName("gwt-scientific-canvas-addBelowButton");
		this.removeButton = new PushButton();
		this.removeButton.setStyleName("gwt-scientific-canvas-removeButton");

		// In the 26px row each button is 22 wide: remove spans 2–24 px from the right and
		// add-below 26–48, and the label ends 50 px from the right, leaving a 2 px gap.
		panel.setHeight("26px");
		panel.add(label);
		panel.setWidgetLeftRight(label, 2, Style.Unit.PX, 50, Style.Unit.PX);
		panel.setWidgetTopBottom(label, 2, Style.Unit.PX, 2, Style.Unit.PX);
		panel.add(addBelowButton);
		panel.setWidgetRightWidth(addBelowButton, 26, Style.Unit.PX, 22, Style.Unit.PX);
		panel.setWidgetTopHeight(addBelowButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		panel.add(removeButton);
		panel.setWidgetRightWidth(removeButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		panel.setWidgetTopHeight(removeButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		
		initWidget(panel);

		addBelowButton.addClickHandler(new Handler(ADD_BELOW));
		removeButton.addClickHandler(new Handler(REMOVE));
	}

	/**
	 * Needed after entries are inserted or removed, because the caption is fixed text and does not
	 * update by itself.
	 */
	public void setIdx(int idx) {
		label.setText(ScientificMessages.INSTANCE.ordinate(idx));
	}

	public PushButton getAddBelowButton() {
		return addBelowButton;
	}
	
	public PushButton getRemoveButton() {
		return removeButton;
	}
	
	public HandlerRegistration addSelectionHandler(SelectionHandler<String> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
