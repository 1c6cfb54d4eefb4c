/*
 * Serializes a rich-text entity tree to JSON by double dispatch. Each visit method opens an object
 * with its shapeType, adds style, content or text, and then closes the object. writeContent calls
 * accept(this) on each child, so nested entities are written in place into the shared helper h.
 * Output builds up across visits until reset() clears it, and getSerializedForm() reads it back.
 * Call reset before serializing a new tree.
 */
package org.evdevia.sketch.gwt.richtext.serializers;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsonUtils;

import org.evdevia.sketch.gwt.entities.serializers.JsonSerializationHelper;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrContainingTextEntity;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrStyledTextEntity;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.entities.JsBoldText;
import org.evdevia.sketch.gwt.richtext.entities.JsItalicText;
import org.evdevia.sketch.gwt.richtext.entities.JsParagraph;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.richtext.entities.JsSpannedText;
import org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText;
import org.evdevia.sketch.gwt.richtext.entities.JsTextBody;
import org.evdevia.sketch.gwt.richtext.entities.JsTextStyle;
import org.evdevia.sketch.gwt.richtext.visitors.JsTextVisitor;

/**
 * Visitor that writes entities as JSON into h. Only shapeType, style, content and text are
 * written. For example, an empty bold run gives
 * {"shapeType":"org.evdevia.sketch.richtext.entities.BoldText","content":[]}.
 */
public class RichtextSerializer implements JsTextVisitor {

	/**
	 * Starts with a comma because startShape has already written shapeType. A null content array
	 * still writes [], so the content key is always present.
	 */
	protected final void writeContent(JsAbstrContainingTextEntity entity) {
		h.append(",\"content\":[");
		JsArray<JsAbstrTextEntity> shapes = entity.getContent();
		if (shapes != null) {
			for (int i = 0; i < shapes.length(); ++i) {
				// Puts a comma only between elements, never after the last one. For example, two
				// children give [{...},{...}].
				if (i > 0) {
					h.append(",");
				}
				JsAbstrTextEntity shape = shapes.get(i);
				shape.accept(this);
			}
		}
		h.append("]");
	}

	/**
	 * Writes the whole style as one escaped CSS string. For example, an object holding text-align
	 * center and font-size 12px becomes "text-align:center;font-size:12px".
	 */
	protected final void writeStyle(JsAbstrStyledTextEntity entity) {
		JsTextStyle style = entity.getStyle();
		h.append(",\"style\":");
		h.append(JsonUtils.escapeValue(style.toCssStyle()));
	}

	/**
	 * Leaves the object open so later writes can add more keys; endShape must follow.
	 */
	protected void startShape(JsAbstrTextEntity entity) {
		h.append("{\"shapeType\":");
		h.append(JsonUtils.escapeValue(entity.getShapeType()));
	}

	public void endShape() {
		h.append("}");
	}

	public void reset() {
		h.reset();
	}

	public String getSerializedForm() {
		return h.getSerializedForm();
	}

	/**
	 * One buffer for the whole tree, which nested visits append to in document order.
	 */
	private final JsonSerializationHelper	h	= new JsonSerializationHelper();

	@Override
	public void visitBoldText(JsBoldText boldText) {
		startShape(boldText);
		writeContent(boldText);
		endShape();
	}

	@Override
	public void visitItalicText(JsItalicText italicText) {
		startShape(italicText);
		writeContent(italicText);
		endShape();
	}

	/**
	 * Writes style before content, so a paragraph reads shapeType, style, then content.
	 */
	@Override
	public void visitParagraph(JsParagraph paragraph) {
		startShape(paragraph);
		writeStyle(paragraph);
		writeContent(paragraph);
		endShape();
	}

	@Override
	public void visitSimpleText(JsSimpleText simpleText) {
		// Simple text carries only its text, with no style and no content array.
		startShape(simpleText);
		h.writeStringAttr(simpleText, "text");
		endShape();
	}

	@Override
	public void visitSpannedText(JsSpannedText spannedText) {
		startShape(spannedText);
		writeStyle(spannedText);
		writeContent(spannedText);
		endShape();
	}

	@Override
	public void visitSuperScriptText(JsSuperScriptText superScriptText) {
		startShape(superScriptText);
		writeContent(superScriptText);
		endShape();
	}

	@Override
	public void visitTextBody(JsTextBody textBody) {
		startShape(textBody);
		writeContent(textBody);
		endShape();
	}

}
