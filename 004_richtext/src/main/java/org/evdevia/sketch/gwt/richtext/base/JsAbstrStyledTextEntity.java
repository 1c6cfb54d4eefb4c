/*
 * Typed view of a containing text entity that also carries a style property.
 */
package org.evdevia.sketch.gwt.richtext.base;

import org.evdevia.sketch.gwt.richtext.entities.JsTextStyle;

public class JsAbstrStyledTextEntity extends JsAbstrContainingTextEntity {
	protected JsAbstrStyledTextEntity() {}

	public final native JsTextStyle getStyle() /*-{
		return this.style;
	}-*/;
}
