/*
 * Builds a Box from the four coordinate attributes of its element as soon as the element opens, so
 * the box is ready before closeTag runs. The element takes no children or text. GroupTagHandler
 * creates one handler per box child and reads the parsed box as the group's clip box when the
 * group closes.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.xml.handlers.AbstrEntityTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BoxTagHandler extends AbstrEntityTagHandler<Box> {

    private final static Logger log = LoggerFactory.getLogger(PointTagHandler.class);

    public BoxTagHandler() {
    }

    @Override
    protected void initEntity() {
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
        // Returning null gives no handler for any nested element, so a box has no children of its
        // own.
        return null;
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");

        // The corners are passed in the order (x1, y1), (x2, y2). For example x1=0 y1=0 x2=10 y2=5
        // gives new Box(0, 0, 10, 5).
        final double x1 = parseDouble(uri, attr, "x1"), y1 = parseDouble(uri, attr, "y1");
        final double x2 = parseDouble(uri, attr, "x2"), y2 = parseDouble(uri, attr, "y2");

        entity = new Box(x1, y1, x2, y2);
    }
}
