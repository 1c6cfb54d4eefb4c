package org.evdevia.sketch.gwt.entities.canvas.toolbox.base;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.HasSelectionHandlers;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.CellPanel;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.tools.base.IPluggableTool;

/**
 * A row or column of tool buttons, one per tool group; the button pressed shows its active image
 * and fires a selection of its tool. Chained toolboxes share one active button.
 */
public abstract class AbstrChainableToolbox<W> extends Composite implements HasSelectionHandlers<IPluggableTool> {
	private final CellPanel panel;

	private final List<ToolGroupImpl> groups = new ArrayList<ToolGroupImpl>();

	private final List<FocusPanel> buttons = new ArrayList<FocusPanel>();

	private List<AbstrChainableToolbox<?>> chain = new ArrayList<AbstrChainableToolbox<?>>();

	protected AbstrChainableToolbox(boolean vertical) {
		panel = vertical ? new VerticalPanel() : new HorizontalPanel();
		chain.add(this);
		initWidget(panel);
		setStylePrimaryName("gwt-entities-canvas-Toolbox");
	}

	/**
	 * The workbench the tools work on; it must be set before a tool is activated.
	 */
	public abstract void setWorkbench(W workbench);

	public void addToolGroup(final ToolGroupImpl group) {
		final FocusPanel button = new FocusPanel(group.getImages()[0]);
		button.setTitle(group.getName());
		button.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				select(group);
				SelectionEvent.fire(AbstrChainableToolbox.this, group.getTool());
			}
		});
		groups.add(group);
		buttons.add(button);
		panel.add(button);
	}

	/**
	 * Shows the group as active, without firing; its tool is then the active tool.
	 */
	public void setDefaultTool(ToolGroupImpl group) {
		select(group);
	}

	/**
	 * Joins the chain of the other toolbox.
	 */
	public void chain(AbstrChainableToolbox<?> other) {
		other.chain.addAll(chain);
		for (AbstrChainableToolbox<?> t : chain)
			t.chain = other.chain;
	}

	private void select(ToolGroupImpl group) {
		for (AbstrChainableToolbox<?> t : chain)
			t.show(null);
		show(group);
	}

	private void show(ToolGroupImpl group) {
		for (int i = 0; i < groups.size(); ++i) {
			final ToolGroupImpl g = groups.get(i);
			buttons.get(i).setWidget(g.getImages()[g == group && g.getImages().length > 1 ? 1 : 0]);
		}
	}

	@Override
	public HandlerRegistration addSelectionHandler(SelectionHandler<IPluggableTool> handler) {
		return addHandler(handler, SelectionEvent.getType());
	}
}
