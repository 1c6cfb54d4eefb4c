package org.evdevia.sketch.gwt.entities.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

/**
 * Handle set of two handles, opposite corners of a rectangle or image.
 */
public class RectangleHandleSet extends AbstrPointHandleSet {
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		v.visitRectangleHandleSet(this);
	}
}
