/*
 * Collects up to three handles for an arc and routes visitors to the shape visitor extension;
 * VisibleShapeFactoryExtension.createArc reads handles 0, 1 and 2 in the order they were added.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import java.util.ArrayList;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.IShapeHandleSetVisitor;

/**
 * Container for {@link ShapeHandle}s to assemble a {@link JsArc} shape.
 * 
 */
public class ArcHandleSet extends AbstrPointHandleSet {

	@Override
	public void addHandle(ShapeHandle h) {
		if (null == h) {
			return;
		}
		if (null == getHandles()) {
			setHandles(new ArrayList<ShapeHandle>());
		}
		// A fourth or later handle is dropped without notice, so the set never grows past the
		// three points createArc reads.
		if (getHandles().size() < 3) {
			getHandles().add(h);
		}
	}

	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		((IShapeHandleSetVisitor) v.getExtension("visibleShapesVisitor")).visitArcHandleSet(this);
	}
}
