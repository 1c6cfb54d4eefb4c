/*
 * Builds a Barcode1D shape from its XML element. startEntity reads the barcode type, the colors
 * and the quiet-zone flag from attributes. startChildElement passes each point, barcode-text and
 * payload child to a new sub-handler and keeps that handler in a field. closeTag then gathers
 * their parsed results into the entity, so it sees whatever the most recent children produced.
 */
package org.evdevia.sketch.label.xml.handlers;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.label.entities.Barcode1D;
import org.evdevia.sketch.label.entities.BarcodeText;
import org.evdevia.sketch.label.entities.types.Supported1DBarcodes;
import org.evdevia.sketch.label.voc.LabelTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Barcode1DTagHandler extends AbstrShapeTagHandler<Barcode1D> {
    private final static Logger log = LoggerFactory.getLogger(Barcode1DTagHandler.class);

    /**
     * One handler per point child; slot 0 becomes P1 and slot 1 becomes P2 in closeTag.
     */
    private final PointTagHandler[] tagHandlers = new PointTagHandler[2];
    /**
     * Number of point children seen so far, which is also the slot the next point goes into; it
     * starts at 0.
     */
    private byte count;

    private BarcodeTextTagHandler textTagHandler;
    private BarcodePayloadTagHandler payloadTagHandler;

    @Override
    protected void initEntity() {
        if (entity == null)
            entity = new Barcode1D();
    }

    /**
     * Text directly inside the barcode element is ignored; payload bits arrive through the payload
     * child handler instead.
     */
    public void processCharacters(char[] ch, int start, int length) throws SAXException {
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        super.startEntity(uri, attr);
        entity.setType(Supported1DBarcodes.getForString(attr.getValue("type")));
        String colorId = attr.getValue("color");
        String backColorId = attr.getValue("background-color");
        DeserializationContext ctxt = DeserializationContext.getInstance();
        // The foreground color id is passed to resolveColorId even when the attribute is absent,
        // while the background color is only set when its attribute is present.
        entity.setColor(ctxt.resolveColorId(colorId));
        if (backColorId != null) {
            entity.setBackgroundColor(ctxt.resolveColorId(backColorId));
        }
        Boolean quietZone = parseBooleanObject(uri, attr, "draw-quiet-zone");
        // If parseBooleanObject gives null, as for a missing attribute, no quiet zone is drawn.
        entity.setDrawQuietZone(quietZone != null ? quietZone.booleanValue() : false);
    }

    @Override
    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        if (BaseTagName.POINT.getLocalName().equals(localName)) {
            // With two slots, count is 2 after two points, so a third point fails this check
            // before any array write.
            if (count < 0 || count >= tagHandlers.length) {
                throw new SAXException("A 1D barcode must not contain more than " + tagHandlers.length + " points.");
            }
            byte i = count;
            count++;
            tagHandlers[i] = new PointTagHandler();
            tagHandlers[i].startEntity(uri, atts);
            return tagHandlers[i];
        }
        else if (LabelTagName.BARCODE_TEXT.getLocalName().equals(localName)) {
            textTagHandler = new BarcodeTextTagHandler();
            textTagHandler.startEntity(uri, atts);
            return textTagHandler;
        }
        else if (LabelTagName.PAYLOAD.getLocalName().equals(localName)) {
            // The payload handler takes no attributes, so unlike the other children it is not
            // started with startEntity.
            payloadTagHandler = new BarcodePayloadTagHandler();
            return payloadTagHandler;
        }
        return super.startChildElement(uri, localName, name, atts);
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
        }
        // Reads both point handlers and the payload handler, so by now the element is expected to
        // have had two point children and a payload child; barcode text is optional.
        entity.setP1((Point)tagHandlers[0].getParsedEntity());
        entity.setP2((Point)tagHandlers[1].getParsedEntity());
        entity.setPayload(payloadTagHandler.getPayload());
        if (textTagHandler != null)
            entity.setText((BarcodeText)textTagHandler.getParsedEntity());
        super.closeTag(uri, localName, name);
    }

}
