/*
 * Builds a Category from its element. The "key" attribute is copied at start, and a nested
 * simple-text or rich-text child supplies the label, which closeTag reads from whichever child
 * handler was created and then clears.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryTagHandler extends AbstrIdEntityTagHandler<Category> {
    private RichtextTagHandler richTextHandler;
    private SimpleTextTagHandler simpleTextHandler;

    @Override
    public void startEntity(String uri, Attributes atts) throws SAXException {
        super.startEntity(uri, atts);
        // SAX Attributes returns null for a missing attribute, so the key is then null.
        entity.setKey(atts.getValue("key"));
    }

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        // simply ignore
    }

    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        // Child names are compared against the scientific vocabulary's local names; any other
        // child returns null and is not parsed.
        if (localName.equals(ScientificTagName.SIMPLETEXT.getLocalName())) {
            simpleTextHandler = new SimpleTextTagHandler();
            return simpleTextHandler;
        } else if (localName.equals(ScientificTagName.RICHTEXT.getLocalName())) {
            richTextHandler = new RichtextTagHandler();
            richTextHandler.startEntity(localName, atts);
            return richTextHandler;
        }
        return null;
    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        // Simple text wins when both kinds of label child were present. Clearing the handler
        // afterwards keeps a later closeTag from applying the same label again.
        if (simpleTextHandler != null) {
            entity.setLabel(simpleTextHandler.getParsedEntity());
            simpleTextHandler = null;
        } else if (richTextHandler != null) {
            ITextEntity labelEntity = (ITextEntity) richTextHandler.getParsedEntity();
            entity.setLabel(labelEntity);
            richTextHandler = null;
        }
    }

    protected void initEntity() {
        entity = new Category();
    }
}
