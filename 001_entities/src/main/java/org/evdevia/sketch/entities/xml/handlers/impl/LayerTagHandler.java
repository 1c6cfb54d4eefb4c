/*
 * Builds a Layer from a layer element. The label and visible attributes are read when it opens,
 * shapes come from a shape-list child, and other children go through the palette-container base
 * handler. initEntity pushes the layer onto the shared DeserializationContext and closeTag pops it
 * after the base close, so the layer stays on that stack while its content is parsed.
 * DrawingTagHandler creates one handler per inline layer and adds the parsed layer when the
 * drawing closes.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrPaletteContainerTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LayerTagHandler extends AbstrPaletteContainerTagHandler<Layer> {

    private final static Logger log = LoggerFactory.getLogger(LayerTagHandler.class);

    /**
     * Set when a shape-list child opens, read and cleared on close. A later shape-list child
     * replaces an earlier one.
     */
    private ShapeListTagHandler shapeListTagHandler;
    
    public LayerTagHandler() {
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");

        if (shapeListTagHandler != null) {
            // Without a shape-list child the layer's entities are left unchanged.
            entity.setEntities(shapeListTagHandler.getParsedEntity());
            shapeListTagHandler = null;
        }
        // The base close runs before the pop, so the layer is still on the context during it.
        super.closeTag(uri, localName, name);
        DeserializationContext.getInstance().pop();
    }

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length
                    + "])");
    }

    @Override
    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name
                    + "], atts=[" + atts + "])");

        // The shape-list handler receives this handler's possible tags and is started before it is
        // returned.
        if (localName.equals(BaseTagName.SHAPE_LIST.getLocalName())) {
            shapeListTagHandler = new ShapeListTagHandler();
            shapeListTagHandler.setPossibleTags(getPossibleTags());
            shapeListTagHandler.startEntity(uri, atts);
            return shapeListTagHandler;
        }

        // Any child not matched above is handed to the base handler.
        return super.startChildElement(uri, localName, name, atts);
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");

        super.startEntity(uri, attr);
        // A null result from parseBooleanObject makes the layer visible. Otherwise the value is
        // used, so visible="false" hides the layer.
        final Boolean isVisible = parseBooleanObject(uri, attr, "visible");
        // The label is copied as given and is null when the attribute is absent.
        entity.setLabel(attr.getValue("label"));
        if (isVisible == null)
            entity.setVisible(true);
        else
            entity.setVisible(isVisible);
    }
    
    @Override
    protected void initEntity() {
        if (entity == null)
            entity = new Layer();
        // The push runs each time initEntity runs, even when an existing layer is kept. The
        // matching pop is in closeTag.
        DeserializationContext.getInstance().push(entity);
    }
}
