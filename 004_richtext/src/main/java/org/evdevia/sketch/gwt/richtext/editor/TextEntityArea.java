/*
 * Converts between a tree of JavaScript text entities and the HTML inside a rich text editor.
 * setTextEntity renders the entities with a visitor and keeps a copy of the resulting markup for
 * isTextEntityModified. getTextEntity rebuilds entities from the DOM of the editor body through
 * fromNode and fromChildNodes, which call each other recursively. The u, strike and font tags
 * become style values.
 */
package org.evdevia.sketch.gwt.richtext.editor;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.Node;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.ui.RichTextArea;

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
import org.evdevia.sketch.gwt.richtext.visitors.ITextHTMLVisitor;
import org.evdevia.sketch.gwt.richtext.visitors.impl.JsTextHTMLVisitor;

public class TextEntityArea extends RichTextArea {
	/**
	 * Copy of the markup taken right after setTextEntity, used as the baseline for
	 * isTextEntityModified.
	 */
	private String originalHTML;
	
	public void setTextEntity(JsAbstrTextEntity txt) {
		ITextHTMLVisitor v = new JsTextHTMLVisitor();
		txt.accept(v);
		setHTML(v.getHtml());
		// Reading the markup back with getHTML stores it in the form the editor holds it, so an
		// unedited area still compares equal even if the browser rewrote the HTML it was given.
		originalHTML = getHTML();
	}
	
	public boolean isTextEntityModified() {
		return !getHTML().equals(originalHTML);
	}
	
	/**
	 * Treats the element as an iframe and returns the body of its document, which holds the edited
	 * content.
	 */
	private final static native BodyElement getInnerBody(Element iframeEl) /*-{   
        return iframeEl.contentWindow.document.body;
	}-*/;
	
	/**
	 * Keeps the children in order. Nodes that fromNode cannot map, such as a br element or a
	 * comment, return null and are dropped.
	 */
	protected static JsArray<JsAbstrTextEntity> fromChildNodes(NodeList<Node> children) {
		JsArray<JsAbstrTextEntity> entities = JavaScriptObject.createArray().cast();
		for (int i=0; i<children.getLength(); ++i) {
			JsAbstrTextEntity e = fromNode(children.getItem(i));
			if (e != null)
				entities.push(e);
		}
		return entities;
	}
	
	protected static JsAbstrTextEntity fromNode(Node node) {
		if (node.getNodeType() == Node.TEXT_NODE)
			return JsSimpleText.newInstance(node.getNodeValue());
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element e = Element.as(node);
			// Both p and div become paragraphs, and the element's inline style is copied into the
			// entity's style.
			if (e.getTagName().equalsIgnoreCase("p") || e.getTagName().equalsIgnoreCase("div"))
				return JsParagraph.newInstance(fromChildNodes(node.getChildNodes()),
						JsTextStyle.newInstance(e.getStyle()));
			if (e.getTagName().equalsIgnoreCase("span"))
				return JsSpannedText.newInstance(fromChildNodes(node.getChildNodes()),
						JsTextStyle.newInstance(e.getStyle()));
			if (e.getTagName().equalsIgnoreCase("b"))
				return JsBoldText.newInstance(fromChildNodes(node.getChildNodes()));
			if (e.getTagName().equalsIgnoreCase("i"))
				return JsItalicText.newInstance(fromChildNodes(node.getChildNodes()));
			if (e.getTagName().equalsIgnoreCase("sup"))
				return JsSuperScriptText.newInstance(fromChildNodes(node.getChildNodes()));
			// When u wraps exactly one paragraph or span, the underline goes into that child's
			// style, unless the child already has a text-decoration of its own. Otherwise the
			// children are wrapped in a new underlined span.
			if (e.getTagName().equalsIgnoreCase("u")) {
				JsArray<JsAbstrTextEntity> childs = fromChildNodes(node.getChildNodes());
				if (childs.length() == 1) {
					JsAbstrTextEntity c = childs.get(0);
					if ("p".equals(c.getType()) || "span".equals(c.getType())) {
						JsAbstrStyledTextEntity se = (JsAbstrStyledTextEntity) c;
						if (se.getStyle().getTextDecoration() == null)
							se.getStyle().setTextDecoration("underline");
						return se;
					}
				} 
				return JsSpannedText.newInstance(childs, JsTextStyle.newInstance("text-decoration:underline"));
			}
			// Works the same way as u, but with line-through.
			if (e.getTagName().equalsIgnoreCase("strike")) {
				JsArray<JsAbstrTextEntity> childs = fromChildNodes(node.getChildNodes());
				if (childs.length() == 1) {
					JsAbstrTextEntity c = childs.get(0);
					if ("p".equals(c.getType()) || "span".equals(c.getType())) {
						JsAbstrStyledTextEntity se = (JsAbstrStyledTextEntity) c;
						if (se.getStyle().getTextDecoration() == null)
							se.getStyle().setTextDecoration("line-through");
						return se;
					}
				} 
				return JsSpannedText.newInstance(childs, JsTextStyle.newInstance("text-decoration:line-through"));
			}
			if (e.getTagName().equalsIgnoreCase("font")) {
				JsArray<JsAbstrTextEntity> childs = fromChildNodes(node.getChildNodes());
				String face = e.hasAttribute("face") ? e.getAttribute("face") : null;
				String size = e.getAttribute("size");
				// Font sizes become em values as powers of the square root of two. Size 3 gives
				// sqrt(2)^(3-4), about 0.707em, while a signed -1 is used as the exponent itself,
				// also about 0.707em. A missing or unparseable size ends up null.
				if (size != null) {
					try {
						if (size.startsWith("+") || size.startsWith("-"))
							size = Math.pow(Math.sqrt(2), Integer.parseInt(size)) + "em";
						else
							size = Math.pow(Math.sqrt(2), Integer.parseInt(size) - 4) + "em";
					} catch (Throwable ex) {
						size = null;
					}
				}
				// A single styled child gets the face and size only where its own style leaves
				// them unset.
				if (childs.length() == 1) {
					JsAbstrTextEntity c = childs.get(0);
					if ("p".equals(c.getType()) || "span".equals(c.getType())) {
						JsAbstrStyledTextEntity se = (JsAbstrStyledTextEntity) c;
						if (face != null && se.getStyle().getFontFamily() == null)
							se.getStyle().setFontFamily(face);
						if (size != null && se.getStyle().getFontSize() == null)
							se.getStyle().setFontSize(size);
						return se;
					}
				} 
				JsTextStyle style = JsTextStyle.newInstance("");
				if (face != null && style.getFontFamily() == null)
					style.setFontFamily(face);
				if (size != null && style.getFontSize() == null)
					style.setFontSize(size);
				return JsSpannedText.newInstance(childs, style);
			}
		}
		// Other node types and unlisted tags yield null.
		return null;
	}
	
	/**
	 * An empty body gives an empty simple text. A lone child is returned unwrapped, so a single
	 * unmappable node yields null. Several children go into a text body.
	 */
	public JsAbstrTextEntity getTextEntity() {
		BodyElement body = getInnerBody(getElement());
		NodeList<Node> children = body.getChildNodes();
		if (children.getLength() == 0)
			return JsSimpleText.newInstance("");
		if (children.getLength() == 1)
			return fromNode(children.getItem(0));
		return JsTextBody.newInstance(fromChildNodes(children));
	}
}
