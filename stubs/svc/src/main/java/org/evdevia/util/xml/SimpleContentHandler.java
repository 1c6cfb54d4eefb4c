/*
 * Stand-in for the maker's utility library (org.evdevia.util.xml): a SAX content handler that keeps
 * a stack of SAXTagHandlers, one for each open element. The root handler comes from
 * getRootHandler, each other one from its parent's startChildElement; a null handler skips the
 * element with all it contains. Needs a namespace aware parser.
 */
package org.evdevia.util.xml;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class SimpleContentHandler extends DefaultHandler {
	private final Deque<Optional<SAXTagHandler>> handlers = new ArrayDeque<>();

	public abstract SAXTagHandler getRootHandler(String uri, String localName, String qName, Attributes atts) throws SAXException;

	@Override
	public void startDocument() throws SAXException {
		handlers.clear();
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		final SAXTagHandler handler;
		if (handlers.isEmpty())
			handler = getRootHandler(uri, localName, qName, atts);
		else if (handlers.peek().isPresent())
			handler = handlers.peek().get().startChildElement(uri, localName, qName, atts);
		else
			handler = null;
		handlers.push(Optional.ofNullable(handler));
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		final Optional<SAXTagHandler> handler = handlers.pop();
		if (handler.isPresent())
			handler.get().closeTag(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (!handlers.isEmpty() && handlers.peek().isPresent())
			handlers.peek().get().processCharacters(ch, start, length);
	}
}
