/*
 * Plugs graph and table handle sets into an existing manipulator bounding-box visitor. The
 * constructor registers this object as that visitor's extension under the key
 * "scientificShapesVisitor", and both visit methods pass each handle position to the base
 * visitor's inner bounding-box visitor. getExtensibleVisitor hands back the base visitor as the
 * object callers use.
 */
package org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.impl;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl.ManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.TableHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors.IScientificHandleSetVisitor;

/**
 * Adds the handles of a graph or table being created or reshaped to the bounding box.
 */
public class ScientificManipulatorBoundingBoxVisitor implements IScientificHandleSetVisitor {

	private final ManipulatorBoundingBoxVisitor baseVisitor;

	public ScientificManipulatorBoundingBoxVisitor(ManipulatorBoundingBoxVisitor baseVisitor) {
		this.baseVisitor = baseVisitor;
		// Registration happens in the constructor, so the extension is in place before any handle
		// set is visited through the base visitor.
		this.baseVisitor.setExtension("scientificShapesVisitor", this);
	}

	public IExtensiblePointHandleSetVisitor getExtensibleVisitor() {
		return baseVisitor;
	}

	/**
	 * Adds handles 0 to size()-1 in index order; an empty set adds no point and leaves the box as
	 * it was.
	 */
	private void addHandles(AbstrPointHandleSet handleSet) {
		for (int i = 0; i < handleSet.size(); ++i)
			baseVisitor.getBoundingBoxVisitor().addPoint(handleSet.getHandle(i).getX(), handleSet.getHandle(i).getY());
	}

	@Override
	public void visitGraphHandleSet(GraphHandleSet handleSet) {
		addHandles(handleSet);
	}

	@Override
	public void visitTableHandleSet(TableHandleSet handleSet) {
		addHandles(handleSet);
	}
}
