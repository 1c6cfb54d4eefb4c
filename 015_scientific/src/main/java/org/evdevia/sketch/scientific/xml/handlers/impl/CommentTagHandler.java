/*
 * Builds a Comment shape from its element. startEntity runs the base shape parsing, then reads the
 * url, alignment, line skip, font size, color and font attributes, resolving the color through the
 * shared DeserializationContext. Child elements are first offered to the base shape handler. Only
 * when it declines are comment box, arrow and text box children given their own handlers, whose
 * results closeTag copies onto the comment after the base class has closed.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.net.URI;
import java.net.URISyntaxException;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.BoxTagHandler;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.shapes.xml.handlers.impl.ArrowTagHandler;
import org.evdevia.sketch.shapes.xml.handlers.impl.RectangleTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CommentTagHandler extends AbstrShapeTagHandler<Comment> {
    private BoxTagHandler textBoxTagHandler;
    private RectangleTagHandler boxTagHandler;
    private ArrowTagHandler arrowTagHandler;

    @Override
    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        // no characters here
    }

    @Override
    public void startEntity(final String uri, final Attributes attr) throws SAXException {
        super.startEntity(uri, attr);
        DeserializationContext ctxt = DeserializationContext.getInstance();

        // A malformed url is rethrown as a SAXException, so parsing stops instead of continuing
        // without a URL.
        try {
            entity.setUrl(new URI(attr.getValue("url")));
        } catch (URISyntaxException e) {
            throw new SAXException(e);
        }
        entity.setAlignment(Alignment.getAlignmentForString(attr.getValue("alignment")));
        entity.setLineSkip(parseDouble(uri, attr, "line-skip"));
        entity.setFontSize(parseDouble(uri, attr, "font-size"));
        // The color attribute holds an id, which the deserialization context turns into a color
        // rather than it being parsed here.
        entity.setColor(ctxt.resolveColorId(attr.getValue("color")));
        entity.setFont(Font.getFontForName(attr.getValue("font")));
    }

    @Override
    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        // Tags the base shape handler understands take precedence, so a comment-specific name that
        // the base also handles never reaches the branches below.
        SAXTagHandler ret = super.startChildElement(uri, localName, name, atts);
        if (ret != null) {
            return ret;
        }

        if (ScientificTagName.COMMENT_BOX.getLocalName().equals(localName)) {
            boxTagHandler = new RectangleTagHandler();
            boxTagHandler.startEntity(uri, atts);
            return boxTagHandler;
        } else if (ScientificTagName.COMMENT_ARROW.getLocalName().equals(localName)) {
            arrowTagHandler = new ArrowTagHandler();
            arrowTagHandler.startEntity(uri, atts);
            return arrowTagHandler;
        } else if (ScientificTagName.COMMENT_TEXT_BOX.getLocalName().equals(localName)) {
            textBoxTagHandler = new BoxTagHandler();
            textBoxTagHandler.startEntity(uri, atts);
            return textBoxTagHandler;
        } else {
            return null;
        }
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        super.closeTag(uri, localName, name);
        // Each part is set only when its child appeared, and every handler is reset to null
        // afterwards so one comment's parts are not copied into the next.
        if (boxTagHandler != null) {
            entity.setBox(boxTagHandler.getParsedEntity());
        }
        boxTagHandler = null;
        if (arrowTagHandler != null) {
            entity.setArrow(arrowTagHandler.getParsedEntity());
        }
        arrowTagHandler = null;
        if (textBoxTagHandler != null) {
            entity.setTextBox(textBoxTagHandler.getParsedEntity());
        }
        textBoxTagHandler = null;
    }

    @Override
    protected void initEntity() {
        entity = new Comment();
    }
}
