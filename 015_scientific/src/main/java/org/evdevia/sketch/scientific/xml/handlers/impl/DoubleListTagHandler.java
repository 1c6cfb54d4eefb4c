/*
 * Collects a list of doubles from the child elements of one element, reading only children whose
 * local name matches the configured tag. Each matching child gets a fresh inner handler that
 * gathers its text and, when the child closes, parses it and appends it to the outer values list,
 * which getValues returns in document order.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DoubleListTagHandler implements SAXTagHandler {

    /**
     * Tag whose local name marks a value child; children with any other name are skipped.
     */
    private final IEnumTagName childTag;

    public DoubleListTagHandler(IEnumTagName childTag) {
        super();
        this.childTag = childTag;
    }

    private class ValueTagHandler implements SAXTagHandler {
        private String chars;

        @Override
        public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
            // SAX may deliver one element's text in several chunks, so the pieces are joined
            // before parsing.
            final String s = new String(ch, start, length);
            if (chars == null)
                chars = s;
            else
                chars = chars + s;
        }

        @Override
        public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
                final Attributes atts) throws SAXException {
            return null;
        }

        @Override
        public void closeTag(final String uri, final String localName, final String name) throws SAXException {
            // An empty element adds nothing. Double.parseDouble ignores surrounding whitespace, so
            // "  1.5\n" parses as 1.5, while text like "abc" is reported as a SAXException.
            if (chars != null) {
                try {
                    Double val = Double.parseDouble(chars);
                    values.add(val);
                }
                catch (NumberFormatException e) {
                    throw new SAXException("Invalid number [" + chars + "] in list of double values.", e);
                }
            }
        }
    }

    /**
     * Created on the first child element of any name, so getValues returns null when the element
     * had no children and an empty list when none matched.
     */
    private List<Double> values;

    @Override
    public void processCharacters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
            final Attributes atts) throws SAXException {
        if (values == null)
            values = new ArrayList<>();
        if (childTag.getLocalName().equals(localName))
            return new ValueTagHandler();
        return null;
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
    }

    public List<Double> getValues() {
        return values;
    }

}
