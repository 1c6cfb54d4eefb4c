/*
 * Gathers an element's text content into one URL string, read back through getUrl; child elements
 * get no handler.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UrlTagHandler implements SAXTagHandler {
	private String url = null;

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		String part = new String(ch, start, length);
		// SAX may split text across several callbacks, so the chunks are appended; url stays null
		// if the element has no text.
		if (url == null)
			url = part;
		else
			url += part;
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
	}

	public String getUrl() {
		return url;
	}
}
