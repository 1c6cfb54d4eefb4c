/*
 * Turns a drawing element into a Drawing. Its size comes from the height and width attributes, its
 * layers and pages from child elements, and any other child goes to the palette-container base
 * handler. initEntity pushes the drawing onto the shared DeserializationContext and closeTag pops
 * it as its last step, so the drawing stays on that stack while its content is parsed. Layer
 * handlers are collected while the children open, and their layers are added to the drawing when
 * it closes.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrPaletteContainerTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DrawingTagHandler extends AbstrPaletteContainerTagHandler<Drawing> {

    private final static Logger log = LoggerFactory.getLogger(DrawingTagHandler.class);

    /**
     * Handlers for the inline layer children. Because this is a HashSet, iterating it on close
     * does not necessarily follow document order.
     */
    private Set<LayerTagHandler> layerTagHandlers;
    /**
     * One handler is shared by every page-list child of this drawing and is created on the first
     * one.
     */
    private PageListTagHandler pageListTagHandler;

    public DrawingTagHandler() {
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled())
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");

        // Only non-null parsed layers are added. The set is then cleared so the handlers are not
        // kept.
        if (layerTagHandlers != null) {
            for (LayerTagHandler th : layerTagHandlers) {
                final Layer l = th.getParsedEntity();
                if (l != null)
                    entity.addLayer(l);
            }
            layerTagHandlers = null;
        }
        if (pageListTagHandler != null) {
            // Pages are taken from getPages on the page-list handler, not from getParsedEntity.
            entity.setPages(pageListTagHandler.getPages());
            pageListTagHandler = null;
        }
        // The base close runs after layers and pages are set, and the pop comes last so the
        // drawing stays on the context for all of the closing work.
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

        // An external layer only records its id as a key with a null value in the layer map,
        // creating the map first if needed. It returns no handler, so its content is not parsed.
        // Without an id attribute it adds nothing.
        if (localName.equals(BaseTagName.EXTERNAL_LAYER.getLocalName())) {
            if (entity.getLayers() == null)
                entity.setLayers(new HashMap<String, Layer>());
            final String extId = atts.getValue("id");
            if (extId != null)
                entity.getLayers().put(extId, null);
            return null;
        }
        // The set is created for any child other than an external layer, even a child that is not
        // a layer.
        if (layerTagHandlers == null)
            layerTagHandlers = new HashSet<LayerTagHandler>();

        if (localName.equals(BaseTagName.LAYER.getLocalName())) {
            final LayerTagHandler tagHandler = new LayerTagHandler();
            // The layer handler receives this handler's possible tags before it is started with
            // the child's attributes.
            tagHandler.setPossibleTags(getPossibleTags());
            tagHandler.startEntity(uri, atts);
            layerTagHandlers.add(tagHandler);
            return tagHandler;
        }
        if (localName.equals(BaseTagName.PAGE_LIST.getLocalName())) {
            // A second page-list element gets the same handler back rather than a new one.
            if (pageListTagHandler == null)
                pageListTagHandler = new PageListTagHandler(getPossibleTags());

            return pageListTagHandler;
        }
        // Any child not matched above is handed to the base handler.
        return super.startChildElement(uri, localName, name, atts);
    }

    @Override
    protected void initEntity() {
        if (entity == null)
            entity = new Drawing();
        // The push runs each time initEntity runs, even when an existing drawing is kept. The
        // matching pop is in closeTag.
        DeserializationContext.getInstance().push(entity);
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        super.startEntity(uri, attr);
        // Height and width are read after the base startEntity, which must leave entity set.
        entity.setHeight(parseDouble(uri, attr, "height"));
        entity.setWidth(parseDouble(uri, attr, "width"));
    }
}
