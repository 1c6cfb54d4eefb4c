package org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.PolygonHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.SinglePointHandleSet;

/**
 * Visits the handle sets of this package; the handle sets of other families reach their
 * extension, registered under the family's key.
 */
public interface IExtensiblePointHandleSetVisitor {
	void visitLineHandleSet(LineHandleSet handleSet);

	void visitRectangleHandleSet(RectangleHandleSet handleSet);

	void visitPolygonHandleSet(PolygonHandleSet handleSet);

	void visitSinglePointHandleSet(SinglePointHandleSet handleSet);

	/**
	 * Setting an existing name replaces the earlier extension.
	 */
	void setExtension(String name, IPointHandleSetVisitorExtension extension);

	IPointHandleSetVisitorExtension getExtension(String name);
}
