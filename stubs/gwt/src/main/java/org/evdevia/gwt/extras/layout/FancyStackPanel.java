/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.layout): a stack panel
 * like GWT's StackPanel whose headers are widgets. One entry is shown at a time; a click on a
 * header shows its entry, and showing an entry fires a SelectionEvent with its index.
 */
package org.evdevia.gwt.extras.layout;

import java.util.ArrayList;
import java.util.List;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

public class FancyStackPanel extends Composite implements HasSelectionHandlers<Integer> {
	private final FlowPanel panel = new FlowPanel();
	private final List<SimplePanel> headers = new ArrayList<SimplePanel>();
	private final List<Widget> contents = new ArrayList<Widget>();
	private int selected = -1;

	public FancyStackPanel() {
		initWidget(panel);
		setStyleName("gwt-StackPanel");
	}

	public void add(Widget content, String headerText) {
		add(content, new Label(headerText));
	}

	public void add(Widget content, Widget header) {
		insert(content, contents.size());
		setHeaderWidget(contents.size() - 1, header);
	}

	/**
	 * Inserts the content with an empty header; the first entry is shown.
	 */
	public void insert(Widget content, int before) {
		final SimplePanel header = new SimplePanel();
		header.setStyleName("gwt-StackPanelItem");
		header.addDomHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				showStack(headers.indexOf(header));
			}
		}, ClickEvent.getType());
		panel.insert(header, 2 * before);
		panel.insert(content, 2 * before + 1);
		headers.add(before, header);
		contents.add(before, content);
		content.setVisible(false);
		if (selected >= before)
			selected++;
		else if (selected < 0)
			showStack(before);
	}

	public void remove(int index) {
		panel.remove(headers.remove(index));
		panel.remove(contents.remove(index));
		if (index == selected)
			selected = -1;
		else if (index < selected)
			selected--;
	}

	public void clear() {
		panel.clear();
		headers.clear();
		contents.clear();
		selected = -1;
	}

	public void setHeaderWidget(int index, Widget header) {
		headers.get(index).setWidget(header);
	}

	public Widget getHeaderWidget(int index) {
		return headers.get(index).getWidget();
	}

	public Widget getWidget(int index) {
		return contents.get(index);
	}

	public int getWidgetCount() {
		return contents.size();
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void showStack(int index) {
		if (selected >= 0)
			contents.get(selected).setVisible(false);
		selected = index;
		contents.get(index).setVisible(true);
		SelectionEvent.fire(this, index);
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<Integer> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
