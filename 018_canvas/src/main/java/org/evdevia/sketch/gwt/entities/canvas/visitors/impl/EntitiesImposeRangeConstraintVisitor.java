/*
 * Holds the range constraint and offset that extensions read while adjusting the shapes that refer
 * to it, and passes their commands on as change events. setRangeConstraint must come before
 * getMinWithOffset or getMaxWithOffset, which read the constraint's bounds.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.cmd.ShapeCmd;
import org.evdevia.sketch.gwt.entities.constraints.JsRangeConstraint;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Lets the shapes that refer to a range constraint follow it; the offset is that of the shape's
 * reference.
 */
public class EntitiesImposeRangeConstraintVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	private JsRangeConstraint rangeConstraint;

	private double offset;

	private String locale;

	public void setRangeConstraint(JsRangeConstraint rangeConstraint, double offset) {
		this.rangeConstraint = rangeConstraint;
		this.offset = offset;
	}

	public JsRangeConstraint getRangeConstraint() {
		return rangeConstraint;
	}

	public double getOffset() {
		return offset;
	}

	/**
	 * Shifts a bound of the constraint by the offset; for example, a min of 10 with an offset of
	 * 2.5 gives 12.5.
	 */
	public double getMinWithOffset() {
		return rangeConstraint.getMin() + offset;
	}

	public double getMaxWithOffset() {
		return rangeConstraint.getMax() + offset;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Extensions announce each change through JsAbstrShape.raiseChangeEvent, the static call this
	 * method delegates to.
	 */
	public void raiseShapeCmd(JsAbstrShape shape, ShapeCmd cmd) {
		JsAbstrShape.raiseChangeEvent(shape, cmd);
	}
}
