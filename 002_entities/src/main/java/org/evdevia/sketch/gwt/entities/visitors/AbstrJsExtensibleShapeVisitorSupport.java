/*
 * Stores each extension as a named property on the visitor's own JavaScript object, and visits a
 * group by passing this visitor to every shape in it.
 */
package org.evdevia.sketch.gwt.entities.visitors;

import org.evdevia.sketch.gwt.entities.containers.JsGroup;

public abstract class AbstrJsExtensibleShapeVisitorSupport implements JsExtensibleShapeVisitor {
	@Override
	public final native void setExtension(String name, JsShapeVisitorExtension extension) /*-{
		this[name] = extension;
	}-*/;

	@Override
	public final native JsShapeVisitorExtension getExtension(String name) /*-{
		return this[name];
	}-*/;

	@Override
	public void processGroup(JsGroup jsGroup) {
		jsGroup.getShapes().acceptForAll(this);
	}
}
