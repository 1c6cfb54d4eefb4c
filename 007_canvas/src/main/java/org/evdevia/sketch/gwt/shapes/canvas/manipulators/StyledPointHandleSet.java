/*
 * Single-point handle set that carries a point style string, "cross" by default; createStyledPoint
 * passes that style along with the first handle's point.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.SinglePointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

public class StyledPointHandleSet extends SinglePointHandleSet {
	private String pointStyle;

	public StyledPointHandleSet() {
		this("cross");
	}

	public StyledPointHandleSet(String pointStyle) {
		this.pointStyle = pointStyle;
	}

	public String getPointStyle() {
		return pointStyle;
	}

	public void setPointStyle(String pointStyle) {
		this.pointStyle = pointStyle;
	}

	/**
	 * Visits as an ordinary single point, not through the visibleShapesVisitor extension.
	 */
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		v.visitSinglePointHandleSet(this);
	}
}
