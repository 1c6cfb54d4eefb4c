/*
 * Collects the color elements inside a palette element into a ColorPalette and hands the palette
 * to the container given to the constructor. startChildElement creates a ColorTagHandler for each
 * color child, starts it with the child's attributes and keeps it in a list. closeTag then adds
 * each parsed color to the palette in document order, stores the palette on the container through
 * setColors and clears the list.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrPaletteTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ColorPaletteTagHandler extends AbstrPaletteTagHandler<ColorPalette> {

    public ColorPaletteTagHandler(AbstrPaletteContainer ctxt) {
        super(ctxt);
    }

    private final static Logger log = LoggerFactory.getLogger(ColorPaletteTagHandler.class);

    /**
     * Handlers for the color children seen so far, in document order. The list is created on the
     * first color child and stays null when the palette has none.
     */
    private List<ColorTagHandler> colorTagHandlers;

    @Override
    protected void initEntity() {
        // A palette is created only when none is set, so an existing entity is kept.
        if (entity == null)
            entity = new ColorPalette();
    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");

        // With no color children the list is null and no colors are added, but the palette is
        // still stored below.
        if (colorTagHandlers != null) {
            for (ColorTagHandler th : colorTagHandlers) {
                RGBAColor col = th.getParsedEntity();
                entity.add(col);
            }
        }
        // Runs on every close, so the container receives the palette object even when it is empty.
        ctxt.setColors(entity);
        colorTagHandlers = null;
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

        // Only children whose local name matches the color tag get a handler. Any other child gets
        // null below and is not parsed here.
        if (localName.equals(BaseTagName.COLOR.getLocalName())) {
            if (colorTagHandlers == null)
                colorTagHandlers = new ArrayList<ColorTagHandler>();

            final ColorTagHandler tagHandler = new ColorTagHandler();
            colorTagHandlers.add(tagHandler);
            // The child handler is started before it is returned to the parser, so its color
            // attributes are read at once.
            tagHandler.startEntity(uri, atts);
            return tagHandler;
        }
        return null;
    }
}
