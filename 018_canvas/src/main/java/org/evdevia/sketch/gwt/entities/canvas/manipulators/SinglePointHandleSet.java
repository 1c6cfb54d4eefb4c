package org.evdevia.sketch.gwt.entities.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

/**
 * Handle set of one handle, the position of a point or text.
 */
public class SinglePointHandleSet extends AbstrPointHandleSet {
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		v.visitSinglePointHandleSet(this);
	}
}
