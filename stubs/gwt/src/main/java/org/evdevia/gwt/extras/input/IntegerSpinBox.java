/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.input): GWT's IntegerBox
 * kept within min and max, stepped with the arrow keys (small step) and page keys (big step).
 * getValue never gives null: text that does not parse gives the last valid value.
 */
package org.evdevia.gwt.extras.input;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.IntegerBox;

public class IntegerSpinBox extends IntegerBox {
	private final int min;
	private final int max;
	private int value;

	public IntegerSpinBox(int value, final int smallStep, final int bigStep, int min, int max) {
		this.min = min;
		this.max = max;
		setValue(value);
		addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				int step = 0;
				switch (event.getNativeKeyCode()) {
				case KeyCodes.KEY_UP:
					step = smallStep;
					break;
				case KeyCodes.KEY_DOWN:
					step = -smallStep;
					break;
				case KeyCodes.KEY_PAGEUP:
					step = bigStep;
					break;
				case KeyCodes.KEY_PAGEDOWN:
					step = -bigStep;
					break;
				default:
					return;
				}
				event.preventDefault();
				setValue(getValue() + step, true);
			}
		});
	}

	@Override
	public Integer getValue() {
		final Integer v = super.getValue();
		if (v != null)
			value = Math.max(min, Math.min(max, v));
		return value;
	}

	@Override
	public void setValue(Integer v, boolean fireEvents) {
		if (v != null)
			value = Math.max(min, Math.min(max, v));
		super.setValue(value, fireEvents);
	}
}
