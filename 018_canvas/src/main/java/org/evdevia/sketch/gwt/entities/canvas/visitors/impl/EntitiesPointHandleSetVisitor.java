/*
 * Extensions add handles through this visitor into a handle set the caller supplies; unlike the
 * bounding box and distance visitors, it passes true to its superclass.
 */
package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.visitors.support.XFormAwareEntityVisitorSupport;

/**
 * Builds the handle set of the shape visited, with the handles in world coordinates.
 */
public class EntitiesPointHandleSetVisitor extends XFormAwareEntityVisitorSupport {
	private AbstrPointHandleSet pointHandleSet;

	public EntitiesPointHandleSetVisitor() {
		super(true);
	}

	public AbstrPointHandleSet getPointHandleSet() {
		return pointHandleSet;
	}

	public void setPointHandleSet(AbstrPointHandleSet pointHandleSet) {
		this.pointHandleSet = pointHandleSet;
	}

	/**
	 * setPointHandleSet must come first, since the handle goes straight into that set.
	 */
	public void addHandle(ShapeHandle handle) {
		pointHandleSet.addHandle(handle);
	}
}
