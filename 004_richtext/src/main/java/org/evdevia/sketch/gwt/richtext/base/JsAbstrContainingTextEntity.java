/*
 * Typed view of a text entity whose content property holds an array of child entities.
 */
package org.evdevia.sketch.gwt.richtext.base;

import com.google.gwt.core.client.JsArray;

public class JsAbstrContainingTextEntity extends JsAbstrTextEntity {
	protected JsAbstrContainingTextEntity() {
	}

	public final native JsArray<JsAbstrTextEntity> getContent() /*-{
		return this.content;
	}-*/;
}
