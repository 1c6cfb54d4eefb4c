/*
 * Two-line header bar for a data set: a text label on the left and three 22-pixel icon buttons on
 * the right, which reorder or delete the data set. Each button click is turned into a
 * SelectionEvent whose value is one of the three action constants, so a listener registered
 * through addSelectionHandler needs only a single callback and can switch on the string. The
 * header can also be registered as a ValueChangeHandler on a source of the data set name, so the
 * label follows renames.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.PushButton;

/**
 * Action values carried by the SelectionEvent fired when the matching button is clicked.
 */
public class DataSetHeader extends Composite implements HasSelectionHandlers<String>, ValueChangeHandler<String> {
	public static final String MOVE_UP = "move-up";
	public static final String MOVE_DOWN = "move-down";
	public static final String REMOVE = "remove";
	
	/**
	 * One instance per button, each bound to a fixed action string.
	 */
	private class Handler implements ClickHandler {
		private final String action;
		
		public Handler(String action) {
			super();
			this.action = action;
		}

		@Override
		public void onClick(ClickEvent event) {
			SelectionEvent.fire(DataSetHeader.this, action);
			// Stops the click here so that widgets enclosing the header do not also react to a
			// press on one of its buttons.
			event.stopPropagation();
		}
	}
	
	private final LayoutPanel panel = new LayoutPanel();
	private final Label label;
	private final PushButton upButton;
	private final PushButton downButton;
	private final PushButton removeButton;

	/**
	 * The buttons get no text, so their look comes only from the style names set here.
	 */
	public DataSetHeader(String lbl) {
		this.label = new Label(lbl);
		this.upButton = new PushButton();
		this.upButton.setStyleName("gwt-scientific-canvas-upButton");
		this.downButton = new PushButton();
		this.downButton.setStyleName("gwt-scientific-canvas-downButton");
		this.removeButton = new PushButton();
		this.removeButton.setStyleName("gwt-scientific-canvas-removeButton");

		// Layout is in pixels inside a 26px row: the buttons are 22 wide and sit 2, 26 and 50 px
		// from the right, so remove covers 2–24, down 26–48 and up 50–72, and the label stops 74
		// px from the right, leaving a 2 px gap before the up button.
		panel.setHeight("26px");
		panel.add(label);
		panel.setWidgetLeftRight(label, 2, Style.Unit.PX, 74, Style.Unit.PX);
		panel.setWidgetTopBottom(label, 2, Style.Unit.PX, 2, Style.Unit.PX);
		panel.add(upButton);
		panel.setWidgetRightWidth(upButton, 50, Style.Unit.PX, 22, Style.Unit.PX);
		panel.setWidgetTopHeight(upButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		panel.add(downButton);
		panel.setWidgetRightWidth(downButton, 26, Style.Unit.PX, 22, Style.Unit.PX);
		panel.setWidgetTopHeight(downButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		panel.add(removeButton);
		panel.setWidgetRightWidth(removeButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		panel.setWidgetTopHeight(removeButton, 2, Style.Unit.PX, 22, Style.Unit.PX);
		
		initWidget(panel);

		upButton.addClickHandler(new Handler(MOVE_UP));
		downButton.addClickHandler(new Handler(MOVE_DOWN));
		removeButton.addClickHandler(new Handler(REMOVE));
	}

	public void setLabel(String lbl) {
		label.setText(lbl);
	}

	public PushButton getUpButton() {
		return upButton;
	}
	
	public PushButton getDownButton() {
		return downButton;
	}
	
	public PushButton getRemoveButton() {
		return removeButton;
	}
	
	public HandlerRegistration addSelectionHandler(SelectionHandler<String> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}

	@Override
	public void onValueChange(ValueChangeEvent<String> event) {
		// Copies the new value straight into the label, so any ValueChangeEvent source of strings
		// can drive the caption.
		setLabel(event.getValue());
	}
}
