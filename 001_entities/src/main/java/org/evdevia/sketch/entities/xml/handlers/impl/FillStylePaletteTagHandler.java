/*
 * Collects the fill-style elements inside a palette element into a FillStylePalette and hands the
 * palette to the container given to the constructor. startChildElement creates a
 * FillStyleTagHandler for each fill-style child, starts it with the child's attributes and keeps
 * it in a list. closeTag then adds each parsed style to the palette in document order, stores the
 * palette on the container through setFills and clears the list.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrPaletteTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class FillStylePaletteTagHandler extends AbstrPaletteTagHandler<FillStylePalette> {

    private final static Logger log = LoggerFactory.getLogger(DrawingTagHandler.class);

    /**
     * Handlers for the fill-style children seen so far, in document order. The list is created on
     * the first such child and stays null when the palette has none.
     */
    private List<FillStyleTagHandler> fillStyleTagHandlers;

    public FillStylePaletteTagHandler(AbstrPaletteContainer ctxt) {
        super(ctxt);
    }

    @Override
    protected void initEntity() {
        // A palette is created only when none is set, so an existing entity is kept.
        if (entity == null)
            entity = new FillStylePalette();
    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");

        // With no fill-style children nothing is added, but the palette is still stored below.
        if (fillStyleTagHandlers != null) {
            for (FillStyleTagHandler th : fillStyleTagHandlers) {
                final FillStyle fs = th.getParsedEntity();
                entity.add(fs);
            }
        }
        // Runs on every close, so the container receives the palette object even when it is empty.
        ctxt.setFills(entity);
        fillStyleTagHandlers = null;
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

        // Only children whose local name matches the fill-style tag get a handler. Any other child
        // gets null and is not parsed.
        if (localName.equals(BaseTagName.FILL_STYLE.getLocalName())) {
            if (fillStyleTagHandlers == null)
                fillStyleTagHandlers = new ArrayList<FillStyleTagHandler>();

            final FillStyleTagHandler tagHandler = new FillStyleTagHandler();
            fillStyleTagHandlers.add(tagHandler);
            // The child handler is started before it is returned, so its attributes are read when
            // the child element opens.
            tagHandler.startEntity(uri, atts);
            return tagHandler;
        }
        return null;
    }
}
