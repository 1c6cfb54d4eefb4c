/*
 * Validates the root element of a rich-text XML document and hands it to a single
 * RichtextTagHandler that builds the entity tree. The namespace and the local name "body" must
 * both match, otherwise parsing fails with a SAXException. After the handler has received the
 * document, getParsedText returns its result as a TextBody.
 */
package org.evdevia.sketch.richtext.xml;

import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.voc.TagName;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.evdevia.util.xml.SimpleContentHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RichtextContentHandler extends SimpleContentHandler {
    private final RichtextTagHandler bodyTagHandler = new RichtextTagHandler();


    @Override
    public SAXTagHandler getRootHandler(String uri, String localName, String name, Attributes atts) throws SAXException {
        // The URI is compared exactly, so a document in any other namespace, or in none, is
        // rejected before any handler state changes.
        if (!"http://www.evdevia.org/sketch/richtext/1v0".equals(uri))
            throw new SAXException("Invalid name space [" + uri + "] for shapes content handler.");

        if (!localName.equals(TagName.BODY.toString()))
            throw new SAXException("Invalid root tag name [" + localName + "] for shapes content handler.");
        // The handler is started with the root's attributes before being returned, so it already
        // represents the body element when child events arrive.
        bodyTagHandler.startEntity(localName, atts);
        return bodyTagHandler;
    }

    public TextBody getParsedText() {
        // The cast assumes the handler's entity is a TextBody, which the root check on "body" is
        // there to ensure.
        return (TextBody) bodyTagHandler.getParsedEntity();
    }
}
