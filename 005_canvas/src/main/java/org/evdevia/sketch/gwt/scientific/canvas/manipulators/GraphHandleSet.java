/*
 * Keeps the handles that shape a graph while it is drawn, at most four of them, where moving
 * handle 2 drags handle 3 along so the legend box keeps its width and stays level.
 */
package org.evdevia.sketch.gwt.scientific.canvas.manipulators;

import java.util.ArrayList;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.ShapeHandle;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.IScientificHandleSetVisitor;

public class GraphHandleSet extends AbstrPointHandleSet {

	@Override
	public void moveHandle(int index, double newX, double newY) {
		// Handle 3's offset is read before super.moveHandle shifts handle 2; e.g. handle 2 at x 10
		// and handle 3 at x 50, dragging handle 2 to x 30 puts handle 3 at x 70.
		if (index == 2 && size() > 3) {
			// Assure that the right hand side of the legend box has 
			// same y. 
			ShapeHandle wHandle = getHandle(3);
			double deltaX = wHandle.getX() - getHandle(index).getX();
			wHandle.setX(newX + deltaX);
			wHandle.setY(newY);
		}
		super.moveHandle(index, newX, newY);
	}

	public void addHandle(ShapeHandle handle) {
		if (handle == null)
			return;
		if (getHandles() == null)
			setHandles(new ArrayList<ShapeHandle>());
		if (getHandles().size() < 4)
			getHandles().add(handle);
	}

	@Override
	public void accept(IExtensiblePointHandleSetVisitor visitor) {
		((IScientificHandleSetVisitor) visitor.getExtension("scientificShapesVisitor")).visitGraphHandleSet(this);
	}
}
