package org.evdevia.sketch.gwt.entities.canvas.editors.entities;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DoubleBox;

/**
 * Edits a length whose magnitude is at most max.
 */
public class LengthPropertyEditor extends Composite {
	private final double max;

	private final DoubleBox box = new DoubleBox();

	private double value;

	public LengthPropertyEditor(double max, double value) {
		this.max = max;
		box.setVisibleLength(8);
		initWidget(box);
		setValue(value);
	}

	/**
	 * The length shown, limited to -max..max; an unreadable field keeps the length it was given.
	 */
	public double getValue() {
		final Double v = box.getValue();
		return v == null ? value : Math.max(-max, Math.min(max, v));
	}

	public void setValue(double value) {
		this.value = value;
		box.setValue(value);
	}
}
