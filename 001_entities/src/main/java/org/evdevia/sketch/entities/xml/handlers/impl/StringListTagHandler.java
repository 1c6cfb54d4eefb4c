/*
 * Gathers the text of each child element whose local name matches a configured tag into a list of
 * strings. For each matching child, startChildElement returns a new inner ValueTagHandler. That
 * handler concatenates every character chunk and appends the result to the outer list on close.
 * The list is created at the first child of any kind, so getValues returns null for an element
 * with no children and an empty list when only non-matching children appear.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StringListTagHandler implements SAXTagHandler {

	private final IEnumTagName childTag;
	private List<String> values;

	public StringListTagHandler(IEnumTagName childTag) {
		this.childTag = childTag;
	}

	/**
	 * An inner, non-static class, so it can append to the enclosing handler's values list.
	 */
	private class ValueTagHandler implements SAXTagHandler {

		private String chars;

		@Override
		public void processCharacters(char[] ch, int start, int length) throws SAXException {
			// Only the start/length slice is used, and SAX may deliver one text node in several
			// chunks. Example: chunks "ab" then "c" give "abc".
			String s = new String(ch, start, length);
			if (chars == null) {
				chars = s;
			} else {
				chars += s;
			}
		}

		@Override
		public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
			return null;
		}

		@Override
		public void closeTag(String uri, String localName, String name) throws SAXException {
			// chars is null only when no characters event arrived, so an empty child adds nothing.
			// Whitespace-only text is kept as is.
			if (chars != null) {
				values.add(chars);
			}
		}
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// do nothing
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		// Created before the name check, so even a non-matching first child turns a null result
		// into an empty list.
		if (values == null) {
			values = new ArrayList<String>();
		}
		// Only local names are compared; the namespace uri is not checked.
		if (childTag.getLocalName().equals(localName)) {
			return new ValueTagHandler();
		}
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// do nothing
	}

	public List<String> getValues() {
		return values;
	}

}
