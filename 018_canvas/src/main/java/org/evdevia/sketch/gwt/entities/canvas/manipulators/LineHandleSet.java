package org.evdevia.sketch.gwt.entities.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

/**
 * Handle set of two handles, the ends of a line or arrow.
 */
public class LineHandleSet extends AbstrPointHandleSet {
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		v.visitLineHandleSet(this);
	}
}
