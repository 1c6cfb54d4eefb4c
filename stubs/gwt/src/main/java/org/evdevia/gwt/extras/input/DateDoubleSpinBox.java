/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.input): a text box for a
 * timestamp (seconds since the epoch) shown and entered as date and time in a time zone, within
 * optional bounds; the arrow keys step by a day. getValue never gives null: text that does not
 * parse gives the last valid value.
 */
package org.evdevia.gwt.extras.input;

import java.io.IOException;
import java.text.ParseException;

import com.google.gwt.dom.client.Document;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.text.shared.Parser;
import com.google.gwt.text.shared.Renderer;
import com.google.gwt.user.client.ui.ValueBox;

import org.evdevia.gwt.extras.date.TimeZoneRegistry;

public class DateDoubleSpinBox extends ValueBox<Double> {
	private final Double min;
	private final Double max;
	private double value;

	/**
	 * A null format shows "yyyy-MM-dd HH:mm:ss"; null bounds leave that side open.
	 */
	public DateDoubleSpinBox(DateTimeFormat format, double value, String timeZoneId, Double min, Double max) {
		super(Document.get().createTextInputElement(), renderer(format(format), timeZoneId), parser(format(format), timeZoneId));
		this.min = min;
		this.max = max;
		setValue(value);
		addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				if (event.getNativeKeyCode() == KeyCodes.KEY_UP || event.getNativeKeyCode() == KeyCodes.KEY_DOWN) {
					event.preventDefault();
					setValue(getValue() + (event.getNativeKeyCode() == KeyCodes.KEY_UP ? 86400 : -86400), true);
				}
			}
		});
	}

	private static DateTimeFormat format(DateTimeFormat format) {
		return format != null ? format : DateTimeFormat.getFormat("yyyy-MM-dd HH:mm:ss");
	}

	private static Renderer<Double> renderer(final DateTimeFormat format, final String timeZoneId) {
		return new Renderer<Double>() {
			@Override
			public String render(Double ts) {
				return ts == null ? "" : TimeZoneRegistry.INSTANCE.formatDateTime(format, ts, timeZoneId);
			}

			@Override
			public void render(Double ts, Appendable appendable) throws IOException {
				appendable.append(render(ts));
			}
		};
	}

	private static Parser<Double> parser(final DateTimeFormat format, final String timeZoneId) {
		return new Parser<Double>() {
			@Override
			public Double parse(CharSequence text) throws ParseException {
				try {
					return TimeZoneRegistry.INSTANCE.convertDate(format.parseStrict(text.toString()), timeZoneId);
				} catch (IllegalArgumentException e) {
					throw new ParseException(e.getMessage(), 0);
				}
			}
		};
	}

	private double bound(double v) {
		if (min != null)
			v = Math.max(min, v);
		if (max != null)
			v = Math.min(max, v);
		return v;
	}

	@Override
	public Double getValue() {
		final Double v = super.getValue();
		if (v != null)
			value = bound(v);
		return value;
	}

	@Override
	public void setValue(Double v, boolean fireEvents) {
		if (v != null)
			value = bound(v);
		super.setValue(value, fireEvents);
	}
}
