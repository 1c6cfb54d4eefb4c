package org.evdevia.sketch.gwt.richtext.entities;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.richtext.base.JsAbstrStyledTextEntity;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * Paragraph overlay that carries a style in addition to child content. SHAPE_TYPE is the key used
 * by the reviver and serializer.
 */
public class JsParagraph extends JsAbstrStyledTextEntity {
	public static final String	TYPE		= "p";
	public static final String	SHAPE_TYPE	= "org.evdevia.sketch.richtext.entities.Paragraph";

	protected JsParagraph() {
	}

	/**
	 * A null content becomes an empty array. A null or undefined style leaves the style property
	 * absent rather than set to null.
	 */
	public static final native JsParagraph newInstance(JsArray<JsAbstrTextEntity> content, JsTextStyle style) /*-{
		var I = new Object;
		I.type = @org.evdevia.sketch.gwt.richtext.entities.JsParagraph::TYPE;
		I.shapeType = @org.evdevia.sketch.gwt.richtext.entities.JsParagraph::SHAPE_TYPE;
		if (content != null)
			I.content = content;
		else
			I.content = [];
		if (style != null)
			I.style = style;
		return I;
	}-*/;
}
