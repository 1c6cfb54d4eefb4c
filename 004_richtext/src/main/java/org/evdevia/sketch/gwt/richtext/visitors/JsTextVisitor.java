/*
 * Declares one visit method per rich-text entity type for double dispatch over an entity tree.
 * Implementations handle each type and recurse into children themselves, as
 * RichtextSerializer.writeContent does. A new entity type needs a method here and an
 * implementation in every visitor.
 */
package org.evdevia.sketch.gwt.richtext.visitors;

import org.evdevia.sketch.gwt.richtext.entities.JsBoldText;
import org.evdevia.sketch.gwt.richtext.entities.JsItalicText;
import org.evdevia.sketch.gwt.richtext.entities.JsParagraph;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.richtext.entities.JsSpannedText;
import org.evdevia.sketch.gwt.richtext.entities.JsSuperScriptText;
import org.evdevia.sketch.gwt.richtext.entities.JsTextBody;

public interface JsTextVisitor {

	public abstract void visitTextBody(JsTextBody textBody);

	public abstract void visitParagraph(JsParagraph paragraph);

	public abstract void visitSimpleText(JsSimpleText simpleText);

	public abstract void visitBoldText(JsBoldText boldText);

	public abstract void visitItalicText(JsItalicText italicText);

	public abstract void visitSpannedText(JsSpannedText spannedText);

	public abstract void visitSuperScriptText(JsSuperScriptText superScriptText);

}
