package org.evdevia.sketch.gwt.entities.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

/**
 * Handle set of one handle per point of a polyline.
 */
public class PolygonHandleSet extends AbstrPointHandleSet {
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		v.visitPolygonHandleSet(this);
	}
}
