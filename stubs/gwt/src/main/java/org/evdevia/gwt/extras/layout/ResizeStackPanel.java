/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.layout): GWT's StackPanel
 * that passes resizes on to its children.
 */
package org.evdevia.gwt.extras.layout;

import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.StackPanel;
import com.google.gwt.user.client.ui.Widget;

public class ResizeStackPanel extends StackPanel implements RequiresResize, ProvidesResize {
	@Override
	public void onResize() {
		for (Widget child : getChildren())
			if (child instanceof RequiresResize)
				((RequiresResize) child).onResize();
	}
}
