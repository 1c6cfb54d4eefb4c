/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.input): select and read
 * ListBox items by value.
 */
package org.evdevia.gwt.extras.input;

import com.google.gwt.user.client.ui.ListBox;

public final class ListBoxHelper {
	private ListBoxHelper() {
	}

	/**
	 * Selects the first item with the value; an unknown value leaves the selection as it is.
	 */
	public static void setSelectedValue(ListBox listBox, String value) {
		for (int i = 0; i < listBox.getItemCount(); i++) {
			if (listBox.getValue(i).equals(value)) {
				listBox.setSelectedIndex(i);
				return;
			}
		}
	}

	/**
	 * The selected item's value, or null if nothing is selected.
	 */
	public static String getSelectValue(ListBox listBox) {
		final int i = listBox.getSelectedIndex();
		return i < 0 ? null : listBox.getValue(i);
	}
}
