/*
 * Base view over a plain JavaScript object that stands for one rich text entity, exposing its
 * parent, shapeType and type fields. accept sends a visitor to the matching visit method by
 * comparing shapeType with fully qualified entity names.
 */
package org.evdevia.sketch.gwt.richtext.base;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.richtext.entities.JsBoldText;
import org.evdevia.sketch.gwt.richtext.entities.JsItalicText;
import org.evdevia.sketch.gwt.richtext.entities.JsParagraph;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.richtext.entities.JsSpannedText;
import org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText;
import org.evdevia.sketch.gwt.richtext.entities.JsTextBody;
import org.evdevia.sketch.gwt.richtext.visitors.JsTextVisitor;

public class JsAbstrTextEntity extends JavaScriptObject {
	protected JsAbstrTextEntity() {
	}

	/**
	 * A missing or falsy parent property comes back as null rather than undefined.
	 */
	public final native JavaScriptObject getParent() /*-{
		return this.parent ? this.parent : null;
	}-*/;

	public final native String getShapeType() /*-{
		return this.shapeType;
	}-*/;
	
	public final native String getType() /*-{
		return this.type;
	}-*/;
	
	/**
	 * Dispatch depends on shapeType alone. These are JavaScriptObject casts, so the string by
	 * itself picks the view passed to the visitor, and any name that matches nothing, including an
	 * unknown one, is handled as simple text.
	 */
	public final void accept(JsTextVisitor visitor) {
		if (getShapeType().equals("org.evdevia.sketch.richtext.entities.TextBody"))
			visitor.visitTextBody((JsTextBody) this);
		else if (getShapeType().equals("org.evdevia.sketch.richtext.entities.Paragraph"))
			visitor.visitParagraph((JsParagraph) this);
		else if (getShapeType().equals("org.evdevia.sketch.richtext.entities.BoldText"))
			visitor.visitBoldText((JsBoldText) this);
		else if (getShapeType().equals("org.evdevia.sketch.richtext.entities.ItalicText"))
			visitor.visitItalicText((JsItalicText) this);
		else if (getShapeType().equals("org.evdevia.sketch.richtext.entities.SpannedText"))
			visitor.visitSpannedText((JsSpannedText) this);
		else if (getShapeType().equals("org.evdevia.sketch.richtext.entities.SuperScriptText"))
			visitor.visitSuperScriptText((JsSuperScriptText) this);
		else
			visitor.visitSimpleText((JsSimpleText) this);
	}
}
