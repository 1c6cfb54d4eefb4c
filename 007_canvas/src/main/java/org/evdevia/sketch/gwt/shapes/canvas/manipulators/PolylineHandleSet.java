/*
 * Adds an open or closed flag to a polygon handle set; createPolyline reads it to tag the last
 * point "close" or "end".
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.PolygonHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;

/**
 * Container for {@link ShapeHandle}s to assemble a {@link JsPolyLine} shape.
 * 
 */
public class PolylineHandleSet extends PolygonHandleSet {
	private boolean closed;

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Uses the plain polygon visit, so visitors see this set as a PolygonHandleSet.
	 */
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		v.visitPolygonHandleSet(this);
	}
}
