package org.evdevia.sketch.gwt.richtext.entities;

import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * Leaf entity holding plain text and no content array. SHAPE_TYPE identifies it to the reviver and
 * serializer.
 */
public class JsSimpleText extends JsAbstrTextEntity {
	public static final String	TYPE		= "";
	public static final String	SHAPE_TYPE	= "org.evdevia.sketch.richtext.entities.SimpleText";

	protected JsSimpleText() {
	}

	/**
	 * The text is stored exactly as given, null included.
	 */
	public static final native JsSimpleText newInstance(String text) /*-{
		var I = new Object;
		I.type = @org.evdevia.sketch.gwt.richtext.entities.JsSimpleText::TYPE;
		I.shapeType = @org.evdevia.sketch.gwt.richtext.entities.JsSimpleText::SHAPE_TYPE;
		I.text = text;
		return I;
	}-*/;

	public final native String getText() /*-{
		return this.text;
	}-*/;
}
