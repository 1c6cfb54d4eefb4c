package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * Changes the shape visited to the moved handles of the handle set it was built from.
 */
public class EntitiesApplyPointMovementVisitor extends XFormAwareEntityVisitorSupport {
	private AbstrPointHandleSet pointHandleSet;

	public EntitiesApplyPointMovementVisitor() {
		super(true);
	}

	public AbstrPointHandleSet getPointHandleSet() {
		return pointHandleSet;
	}

	public void setPointHandleSet(AbstrPointHandleSet pointHandleSet) {
		this.pointHandleSet = pointHandleSet;
	}

	public ShapeHandle getHandle(int index) {
		return pointHandleSet.getHandle(index);
	}

	/**
	 * The position of handle index in the shape's coordinates.
	 */
	public JsPoint getXFHandlePos(int index) {
		final ShapeHandle h = getHandle(index);
		return xf(h.getX(), h.getY());
	}
}
