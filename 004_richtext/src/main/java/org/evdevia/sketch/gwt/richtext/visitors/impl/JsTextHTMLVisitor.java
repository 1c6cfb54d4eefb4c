/*
 * Renders a tree of rich-text entities as an HTML string, appending everything to one shared
 * SafeHtmlBuilder. processContent passes each child to its accept method with this visitor, which
 * leads back into the visit methods here. Container entities open a tag named by their type,
 * render their children in order, then close that tag. Paragraphs and spans also carry an escaped
 * inline style. reset starts an empty buffer, and getHtml returns what has been appended since
 * then.
 */
package org.evdevia.sketch.gwt.richtext.visitors.impl;

import com.google.gwt.core.client.JsArray;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;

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
import org.evdevia.sketch.gwt.richtext.visitors.ITextHTMLVisitor;

public class JsTextHTMLVisitor implements ITextHTMLVisitor {

	/**
	 * Output accumulates here across visit calls until reset replaces the builder.
	 */
	private SafeHtmlBuilder htmlBuffer;

	public JsTextHTMLVisitor() {
		super();
		// Without this call htmlBuffer would be null when the first visit appends.
		reset();
	}

	protected void startSimpleTag(String tagName) {
		// Builds a tag with no attributes; a tagName of "sup" yields "<sup>".
		htmlBuffer.appendHtmlConstant("<" + tagName + ">");
	}

	protected void endTag(String tagname) {
		htmlBuffer.appendHtmlConstant("</" + tagname + ">");
	}

	protected void processContent(JsArray<JsAbstrTextEntity> content) {
		// Children are rendered in array order, and an empty array leaves the tags with nothing
		// between them.
		for (int i = 0; i < content.length(); ++i) {
			JsAbstrTextEntity ate = content.get(i);
			ate.accept(this);
		}
	}

	protected void processSimple(JsAbstrContainingTextEntity entity) {
		startSimpleTag(entity.getType());
		processContent(entity.getContent());
		endTag(entity.getType());
	}

	protected void processStyled(JsAbstrStyledTextEntity entity) {
		// the style value is escaped so it cannot leave the attribute
		htmlBuffer.appendHtmlConstant("<" + entity.getType() + " " + "style=\""
				+ SafeHtmlUtils.htmlEscape(entity.getStyle().toCssStyle()) + "\">");
		processContent(entity.getContent());
		endTag(entity.getType());
	}

	@Override
	public void visitTextBody(JsTextBody textBody) {
		// The body adds no tag of its own, only its children's markup.
		processContent(textBody.getContent());
	}

	@Override
	public void visitParagraph(JsParagraph paragraph) {
		processStyled(paragraph);
	}

	@Override
	public void visitSimpleText(JsSimpleText simpleText) {
		// Escaping makes characters such as < appear as literal text.
		htmlBuffer.appendEscaped(simpleText.getText());
	}

	@Override
	public void visitBoldText(JsBoldText boldText) {
		processSimple(boldText);
	}

	@Override
	public void visitItalicText(JsItalicText italicText) {
		processSimple(italicText);
	}

	@Override
	public void visitSpannedText(JsSpannedText spannedText) {
		processStyled(spannedText);
	}

	@Override
	public void visitSuperScriptText(JsSuperScriptText superScriptText) {
		processSimple(superScriptText);
	}

	@Override
	public void reset() {
		htmlBuffer = new SafeHtmlBuilder();
	}

	@Override
	public String getHtml() {
		// The buffer is not cleared, so a later call includes this output plus anything visited
		// since.
		return htmlBuffer.toSafeHtml().asString();
	}

}
