/*
 * Reads one fill style from the attributes of its element. The colored palette element base runs
 * first, and then the algorithm attribute selects the fill algorithm. The element takes no
 * children. FillStylePaletteTagHandler starts one handler per fill-style child and collects the
 * parsed style when the palette closes.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.xml.handlers.AbstrColoredPaletteElementTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FillStyleTagHandler extends AbstrColoredPaletteElementTagHandler<FillStyle> {

    private final static Logger log = LoggerFactory.getLogger(FillStyleTagHandler.class);

    public FillStyleTagHandler() {
    }

    @Override
    protected void initEntity() {
        // A fill style is created only when none exists.
        if (entity == null)
            entity = new FillStyle();
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        // The base call comes first, and the setter below needs entity to be non-null after it.
        super.startEntity(uri, attr);
        // The algorithm attribute is passed on unchanged. If the attribute is absent, getValue
        // returns null and that null goes to getValueForName.
        entity.setFillAlgorithm(FillAlgorithm.getValueForName(attr.getValue("algorithm")));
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
        // Null means no nested element is parsed under a fill style.
        return null;
    }
}
