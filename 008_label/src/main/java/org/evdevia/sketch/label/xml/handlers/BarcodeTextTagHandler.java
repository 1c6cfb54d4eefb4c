/*
 * Builds a BarcodeText from its element. startEntity copies font, font size, alignment, margin and
 * maximum width from attributes, and startChildElement sends a simple-text or rich-text child to a
 * new handler kept in a field. closeTag then moves the text from whichever handler is set into the
 * entity and clears that field.
 */
package org.evdevia.sketch.label.xml.handlers;

import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.sketch.label.entities.BarcodeText;
import org.evdevia.sketch.label.voc.LabelTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BarcodeTextTagHandler extends AbstrShapeTagHandler<BarcodeText> {
    private RichtextTagHandler richTextHandler;
    private SimpleTextTagHandler simpleTextHandler;

    /**
     * Bare character content is ignored; the text comes only from a simple-text or rich-text
     * child.
     */
    @Override
    public void processCharacters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    protected void initEntity() {
        if (entity == null)
            entity = new BarcodeText();
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        super.startEntity(uri, attr);
        entity.setFont(Font.getFontForName(attr.getValue("font")));
        entity.setFontSize(parseDouble(uri, attr, "font-size"));
        entity.setTextAlignment(Alignment.getAlignmentForString(attr.getValue("alignment")));
        entity.setTextMargin(parseDouble(uri, attr, "margin"));
        entity.setMaxTextWidth(parseDouble(uri, attr, "max-width"));
    }

    @Override
    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        if (localName.equals(LabelTagName.SIMPLETEXT.getLocalName())) {
            // The simple-text handler is returned without startEntity, so it never receives its
            // element's attributes.
            return (simpleTextHandler = new SimpleTextTagHandler());
        }
        else if (localName.equals(LabelTagName.RICHTEXT.getLocalName())) {
            richTextHandler = new RichtextTagHandler();
            // The rich-text handler is started with the child's attributes before it is returned
            // to receive the child's content.
            richTextHandler.startEntity(localName, atts);
            return richTextHandler;
        }
        else {
            return super.startChildElement(uri, localName, name, atts);
        }
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        // If both children were seen, the simple text wins and the rich text is dropped; with
        // neither, the entity's text stays as it was.
        if (simpleTextHandler != null) {
            entity.setText(simpleTextHandler.getParsedEntity());
            // Clearing the field stops a later closeTag on this handler from setting the same text
            // again.
            simpleTextHandler = null;
        }
        else if (richTextHandler != null) {
            entity.setText((ITextEntity)richTextHandler.getParsedEntity());
            richTextHandler = null;
        }
        super.closeTag(uri, localName, name);
    }
}
