/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.input): GWT's DoubleBox
 * kept within min and max, stepped with the arrow keys (small step) and page keys (big step).
 * getValue never gives null: text that does not parse gives the last valid value.
 */
package org.evdevia.gwt.extras.input;

import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.user.client.ui.DoubleBox;

public class DoubleSpinBox extends DoubleBox {
	private final double smallStep;
	private final double bigStep;
	private final double min;
	private final double max;
	private double value;

	public DoubleSpinBox(double value, double smallStep, double bigStep, double min, double max) {
		this.smallStep = smallStep;
		this.bigStep = bigStep;
		this.min = min;
		this.max = max;
		setValue(value);
		addKeyDownHandler(new KeyDownHandler() {
			@Override
			public void onKeyDown(KeyDownEvent event) {
				final double step = step(event.getNativeKeyCode());
				if (step != 0) {
					event.preventDefault();
					setValue(getValue() + step, true);
				}
			}
		});
	}

	private double step(int keyCode) {
		switch (keyCode) {
		case KeyCodes.KEY_UP:
			return smallStep;
		case KeyCodes.KEY_DOWN:
			return -smallStep;
		case KeyCodes.KEY_PAGEUP:
			return bigStep;
		case KeyCodes.KEY_PAGEDOWN:
			return -bigStep;
		default:
			return 0;
		}
	}

	@Override
	public Double getValue() {
		final Double v = super.getValue();
		if (v != null)
			value = Math.max(min, Math.min(max, v));
		return value;
	}

	@Override
	public void setValue(Double v, boolean fireEvents) {
		if (v != null)
			value = Math.max(min, Math.min(max, v));
		super.setValue(value, fireEvents);
	}
}
