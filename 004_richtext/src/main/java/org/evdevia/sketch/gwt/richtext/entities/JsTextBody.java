package org.evdevia.sketch.gwt.richtext.entities;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.richtext.base.JsAbstrContainingTextEntity;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;

/**
 * Root container of a rich text tree. SHAPE_TYPE identifies it to the reviver and serializer.
 */
public class JsTextBody extends JsAbstrContainingTextEntity {
	public static final String	TYPE		= "body";
	public static final String	SHAPE_TYPE	= "org.evdevia.sketch.richtext.entities.TextBody";

	protected JsTextBody() {
	}

	/**
	 * A null content becomes an empty array, so every new instance carries an array the serializer
	 * can walk.
	 */
	public static final native JsTextBody newInstance(JsArray<JsAbstrTextEntity> content) /*-{
		var I = new Object;
		I.type = @org.evdevia.sketch.gwt.richtext.entities.JsTextBody::TYPE;
		I.shapeType = @org.evdevia.sketch.gwt.richtext.entities.JsTextBody::SHAPE_TYPE;
		if (content != null)
			I.content = content;
		else
			I.content = [];
		return I;
	}-*/;
}
