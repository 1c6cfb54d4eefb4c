/*
 * Gathers one element's character data into a single SimpleText and allows no nested elements.
 * Text is collected across processCharacters calls and copied into the entity only in closeTag.
 * Before that, getParsedEntity returns null.
 */
package org.evdevia.sketch.richtext.xml.handlers;

import java.util.Arrays;

import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SimpleTextTagHandler implements SAXTagHandler {
	
	private static final Logger log = LoggerFactory.getLogger(SimpleTextTagHandler.class);
	
	private SimpleText entity;
	private StringBuffer text;

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName 
					+ "], name=[" + name + "])");
		}
		// The entity is created at close time, so an element with no characters still yields a
		// SimpleText.
		if (entity == null) {
			entity = new SimpleText();
		}
		// With no character events, setText is never called and the text stays at SimpleText's
		// default.
		if (text != null) {
			entity.setText(text.toString());
		}
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start 
					+ "], lenght=[" + length + "])");
		}
		if (text == null) {
			text = new StringBuffer();
		}
		// SAX may split one text run into several calls, so the pieces are appended in order with
		// whitespace kept.
		text.append(Arrays.copyOfRange(ch, start, start+length));
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName 
					+ "], name=[" + name + "], atts=[" + atts + "])");
		}
		// Null means no handler is given for nested elements.
		return null;
	}
	
	public ITextEntity getParsedEntity() {
		return entity;
	}
}
