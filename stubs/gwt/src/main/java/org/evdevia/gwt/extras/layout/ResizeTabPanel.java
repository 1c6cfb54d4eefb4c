/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.layout): GWT's TabPanel
 * that passes resizes on to the selected tab.
 */
package org.evdevia.gwt.extras.layout;

import com.google.gwt.user.client.ui.ProvidesResize;
import com.google.gwt.user.client.ui.RequiresResize;
import com.google.gwt.user.client.ui.TabPanel;
import com.google.gwt.user.client.ui.Widget;

@SuppressWarnings("deprecation")
public class ResizeTabPanel extends TabPanel implements RequiresResize, ProvidesResize {
	@Override
	public void onResize() {
		final int selected = getTabBar().getSelectedTab();
		if (selected < 0)
			return;
		final Widget w = getWidget(selected);
		if (w instanceof RequiresResize)
			((RequiresResize) w).onResize();
	}
}
