/*
 * Overlay adding a string id, read from and written to the JS object's id property directly.
 */
package org.evdevia.sketch.gwt.entities.base;

public class JsAbstrIdEntity extends JsAbstrEntity {
	protected JsAbstrIdEntity() {
	}

	public final native String getId() /*-{
										return this.id;
										}-*/;

	public final native void setId(String id) /*-{
												this.id = id;
												}-*/;

}
