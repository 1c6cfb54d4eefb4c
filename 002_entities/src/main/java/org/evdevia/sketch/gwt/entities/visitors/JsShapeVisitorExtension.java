/*
 * Extension that can return the extensible visitor it belongs to.
 */
package org.evdevia.sketch.gwt.entities.visitors;

public interface JsShapeVisitorExtension {
	JsExtensibleShapeVisitor getExtensibleVisitor();
}
