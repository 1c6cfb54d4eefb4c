/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.layout): a VerticalPanel
 * whose children added with a weight share the height, in proportion to their weights, that the
 * others leave; resizes pass on to the children.
 */
package org.evdevia.gwt.extras.layout;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

public class ResizeVerticalPanel extends VerticalPanel implements RequiresResize, ProvidesResize {
	private final Map<Widget, Integer> weights = new LinkedHashMap<Widget, Integer>();

	/**
	 * Adds the widget with a stretch weight; it fills its cell, unless it has a height of its own.
	 */
	public void add(Widget w, int weight) {
		add(w);
		if (w.getElement().getStyle().getHeight().isEmpty())
			w.setHeight("100%");
		weights.put(w, weight);
		int total = 0;
		for (int v : weights.values())
			total += v;
		for (Map.Entry<Widget, Integer> e : weights.entrySet())
			setCellHeight(e.getKey(), (100.0 * e.getValue() / total) + "%");
	}

	@Override
	public boolean remove(Widget w) {
		weights.remove(w);
		return super.remove(w);
	}

	@Override
	public void onResize() {
		for (Widget child : getChildren())
			if (child instanceof RequiresResize)
				((RequiresResize) child).onResize();
	}
}
