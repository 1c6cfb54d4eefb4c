package org.evdevia.sketch.gwt.scientific.canvas.manipulators.visitors;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IPointHandleSetVisitorExtension;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.GraphHandleSet;
import org.evdevia.sketch.gwt.scientific.canvas.manipulators.TableHandleSet;

/**
 * Callbacks for the graph and table handle sets, added to the extensible point-handle-set visitor
 * as its "scientificShapesVisitor" extension.
 */
public interface IScientificHandleSetVisitor extends IPointHandleSetVisitorExtension {

	void visitGraphHandleSet(GraphHandleSet handleSet);

	void visitTableHandleSet(TableHandleSet handleSet);
}
