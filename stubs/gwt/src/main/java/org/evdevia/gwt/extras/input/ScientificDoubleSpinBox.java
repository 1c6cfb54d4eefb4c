/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.input): a DoubleSpinBox for
 * values of any magnitude between min and max, stepped by 1 and 10.
 */
package org.evdevia.gwt.extras.input;

public class ScientificDoubleSpinBox extends DoubleSpinBox {
	public ScientificDoubleSpinBox(double value, double min, double max) {
		super(value, 1, 10, min, max);
	}
}
