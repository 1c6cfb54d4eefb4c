/*
 * A point handle set visitor extension that can return the extensible visitor it works with.
 */
package org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors;

public interface IPointHandleSetVisitorExtension {
	IExtensiblePointHandleSetVisitor getExtensibleVisitor();
}
