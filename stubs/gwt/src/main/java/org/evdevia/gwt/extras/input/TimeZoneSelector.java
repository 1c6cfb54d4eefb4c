/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.input): a list of the time
 * zones (IANA ids) the browser knows, with the selected id as value.
 */
package org.evdevia.gwt.extras.input;

import com.google.gwt.core.client.JsArrayString;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.HasValue;
import com.google.gwt.user.client.ui.ListBox;

public class TimeZoneSelector extends ListBox implements HasValue<String> {
	/**
	 * Selects the browser's own zone.
	 */
	public TimeZoneSelector() {
		this(browserZone());
	}

	public TimeZoneSelector(String tzId) {
		final JsArrayString zones = zones();
		for (int i = 0; i < zones.length(); i++)
			addItem(zones.get(i));
		setValue(tzId);
		addChangeHandler(new ChangeHandler() {
			@Override
			public void onChange(ChangeEvent event) {
				ValueChangeEvent.fire(TimeZoneSelector.this, getValue());
			}
		});
	}

	private static native JsArrayString zones() /*-{
		return Intl.supportedValuesOf ? Intl.supportedValuesOf("timeZone") : [ "UTC" ];
	}-*/;

	private static native String browserZone() /*-{
		return Intl.DateTimeFormat().resolvedOptions().timeZone;
	}-*/;

	@Override
	public String getValue() {
		return ListBoxHelper.getSelectValue(this);
	}

	@Override
	public void setValue(String tzId) {
		setValue(tzId, false);
	}

	/**
	 * An id the list lacks is added to it.
	 */
	@Override
	public void setValue(String tzId, boolean fireEvents) {
		if (tzId == null)
			return;
		ListBoxHelper.setSelectedValue(this, tzId);
		if (!tzId.equals(getValue())) {
			addItem(tzId);
			setSelectedIndex(getItemCount() - 1);
		}
		if (fireEvents)
			ValueChangeEvent.fire(this, tzId);
	}

	@Override
	public HandlerRegistration addValueChangeHandler(ValueChangeHandler<String> handler) {
		return addHandler(handler, ValueChangeEvent.getType());
	}
}
