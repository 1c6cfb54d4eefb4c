/*
 * Grows a shared EntitiesBoundingBoxVisitor by the handle positions of this package's four handle
 * sets. Each visit method sends every handle to addPoint, so the resulting box covers the points
 * being edited. Extensions for other families are stored in a map by name and handed back by
 * getExtension.
 */
package org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.impl;

import java.util.HashMap;
import java.util.Map;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.PolygonHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.SinglePointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.base.AbstrPointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IManipulatorBoundingBoxVisitor;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IPointHandleSetVisitorExtension;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesBoundingBoxVisitor;

/**
 * Adds handle sets to an entity bounding box visitor: the handles of this package's sets, the
 * shapes built from the others by their extensions.
 */
public class ManipulatorBoundingBoxVisitor implements IManipulatorBoundingBoxVisitor {
	/**
	 * Setting an existing name replaces the earlier entry, and getExtension returns null for a
	 * name that was never set.
	 */
	private final Map<String, IPointHandleSetVisitorExtension> extensions = new HashMap<String, IPointHandleSetVisitorExtension>();

	/**
	 * The caller's visitor is kept by reference, so the points added here go into the box the
	 * caller reads from it afterwards.
	 */
	private final EntitiesBoundingBoxVisitor boundingBoxVisitor;

	public ManipulatorBoundingBoxVisitor(EntitiesBoundingBoxVisitor boundingBoxVisitor) {
		this.boundingBoxVisitor = boundingBoxVisitor;
	}

	public EntitiesBoundingBoxVisitor getBoundingBoxVisitor() {
		return boundingBoxVisitor;
	}

	@Override
	public void setExtension(String name, IPointHandleSetVisitorExtension extension) {
		extensions.put(name, extension);
	}

	@Override
	public IPointHandleSetVisitorExtension getExtension(String name) {
		return extensions.get(name);
	}

	/**
	 * A set whose list is null reports size 0 and adds nothing. Otherwise each handle adds one
	 * point; a line with handles at (0,0) and (4,3) passes (0,0) and then (4,3) to addPoint.
	 */
	private void addHandles(AbstrPointHandleSet handleSet) {
		for (int i = 0; i < handleSet.size(); ++i)
			boundingBoxVisitor.addPoint(handleSet.getHandle(i).getX(), handleSet.getHandle(i).getY());
	}

	@Override
	public void visitLineHandleSet(LineHandleSet handleSet) {
		addHandles(handleSet);
	}

	/**
	 * Only handle positions count, so a rectangle's extent comes from its two corner handles.
	 */
	@Override
	public void visitRectangleHandleSet(RectangleHandleSet handleSet) {
		addHandles(handleSet);
	}

	@Override
	public void visitPolygonHandleSet(PolygonHandleSet handleSet) {
		addHandles(handleSet);
	}

	@Override
	public void visitSinglePointHandleSet(SinglePointHandleSet handleSet) {
		addHandles(handleSet);
	}
}
