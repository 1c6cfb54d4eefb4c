/*
 * Collects up to three handles for an ellipse; createEllipse in VisibleShapeFactoryExtension
 * passes the first handle's point as is and uses the other two as offsets from it.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import java.util.ArrayList;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.IShapeHandleSetVisitor;

/**
 * Container for {@link ShapeHandle}s to assemble a {@link JsEllipse} shape.
 * 
 */
public class EllipseHandleSet extends AbstrPointHandleSet {

	@Override
	public void addHandle(ShapeHandle h) {
		if (null == h) {
			return;
		}
		if (null == getHandles()) {
			setHandles(new ArrayList<ShapeHandle>());
		}
		// Further handles are ignored once three are held, which keeps the insertion order fixed
		// for the offset computation.
		if (getHandles().size() < 3) {
			getHandles().add(h);
		}
	}

	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		((IShapeHandleSetVisitor) v.getExtension("visibleShapesVisitor")).visitEllipseHandleSet(this);
	}
}
