/*
 * Reads one RGBA color from the attributes of a color element when it opens. The element has no
 * children or text of its own. ColorPaletteTagHandler creates one handler per color child, calls
 * startEntity on it, and takes getParsedEntity from it when the palette closes.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.xml.handlers.AbstrPaletteElementTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ColorTagHandler extends AbstrPaletteElementTagHandler<RGBAColor> {

    private final static Logger log = LoggerFactory.getLogger(ColorTagHandler.class);

    public ColorTagHandler() {
    }

    @Override
    protected void initEntity() {
        // A color is created only when none exists, so an instance already present is kept.
        if (entity == null)
            entity = new RGBAColor();
    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
    }

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length
                    + "])");
    }

    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name
                    + "], atts=[" + atts + "])");
        // Null means no nested element is parsed under a color.
        return null;
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");

        // The base class call comes first, and the setters below need entity to be non-null after
        // it.
        super.startEntity(uri, attr);

        // Each channel comes from the one-letter attribute a, b, g or r, parsed as a double. For
        // example r="1" g="0" b="0" a="1" sets red 1.0, green 0.0, blue 0.0 and alpha 1.0.
        entity.setAlpha(parseDouble(uri, attr, "a"));
        entity.setBlue(parseDouble(uri, attr, "b"));
        entity.setGreen(parseDouble(uri, attr, "g"));
        entity.setRed(parseDouble(uri, attr, "r"));
    }
}
