/*
 * Stand-in for the maker's utility library (org.evdevia.util.xml): the handler of one XML element
 * that SimpleContentHandler drives.
 */
package org.evdevia.util.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public interface SAXTagHandler {
	/**
	 * Returns the handler of the child element, already started; null skips the child's subtree.
	 */
	SAXTagHandler startChildElement(String uri, String localName, String qName, Attributes atts) throws SAXException;

	void closeTag(String uri, String localName, String qName) throws SAXException;

	void processCharacters(char[] ch, int start, int length) throws SAXException;
}
