package org.evdevia.sketch.gwt.richtext.entities;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.richtext.base.JsAbstrContainingTextEntity;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * Superscript run overlay. TYPE is the HTML tag name, and SHAPE_TYPE is the key the reviver
 * dispatches on and the serializer writes out.
 */
public class JsSuperScriptText extends JsAbstrContainingTextEntity {
	public static final String	TYPE		= "sup";
	public static final String	SHAPE_TYPE	= "org.evdevia.sketch.richtext.entities.SuperScriptText";

	protected JsSuperScriptText() {
	}

	/**
	 * A null content becomes an empty array, so every new instance carries an array the serializer
	 * can walk.
	 */
	public static final native JsSuperScriptText newInstance(JsArray<JsAbstrTextEntity> content) /*-{
		var I = new Object;
		I.type = @org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText::TYPE;
		I.shapeType = @org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText::SHAPE_TYPE;
		if (content != null)
			I.content = content;
		else
			I.content = [];
		return I;
	}-*/;
}
