/*
 * Shape visitor that holds named extensions and has its own handling for groups.
 */
package org.evdevia.sketch.gwt.entities.visitors;

import org.evdevia.sketch.gwt.entities.containers.JsGroup;

public interface JsExtensibleShapeVisitor {
	void setExtension(String name, JsShapeVisitorExtension extension);

	JsShapeVisitorExtension getExtension(String name);

	void processGroup(JsGroup jsGroup);
}
