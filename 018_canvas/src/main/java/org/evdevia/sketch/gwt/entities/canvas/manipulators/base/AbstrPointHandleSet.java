package org.evdevia.sketch.gwt.entities.canvas.manipulators.base;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

/**
 * A handle set made of points. The list is null until the first handle is added.
 */
public abstract class AbstrPointHandleSet extends AbstrHandleSet {
	private List<ShapeHandle> handles;

	public List<ShapeHandle> getHandles() {
		return handles;
	}

	public void setHandles(List<ShapeHandle> handles) {
		this.handles = handles;
	}

	public void addHandle(ShapeHandle h) {
		if (handles == null)
			handles = new ArrayList<ShapeHandle>();
		handles.add(h);
	}

	/**
	 * Null for an index that holds no handle.
	 */
	public ShapeHandle getHandle(int index) {
		if (handles == null || index < 0 || index >= handles.size())
			return null;
		return handles.get(index);
	}

	public int size() {
		return handles == null ? 0 : handles.size();
	}

	/**
	 * Puts handle index at the new position; subclasses restrict or couple the moves.
	 */
	public void moveHandle(int index, double newX, double newY) {
		final ShapeHandle h = getHandle(index);
		if (h != null) {
			h.setX(newX);
			h.setY(newY);
		}
	}

	public abstract void accept(IExtensiblePointHandleSetVisitor v);
}
