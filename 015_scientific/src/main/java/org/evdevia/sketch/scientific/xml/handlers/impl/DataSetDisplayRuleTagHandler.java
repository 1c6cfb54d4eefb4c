/*
 * Parses a single data set display rule entirely from attributes. Fill and stroke styles are
 * looked up by id in the shared DeserializationContext, the point symbol by name, and the symbol
 * size as a number; the element has no content or children.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.xml.handlers.AbstrDisplayRuleTagHandler;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSetDisplayRuleTagHandler extends AbstrDisplayRuleTagHandler<DataSetDisplayRule> {

    @Override
    public void processCharacters(char[] ch, int start, int length) throws SAXException {
        // nothing to do
    }

    @Override
    protected void initEntity() {
        // The entity is created only when none exists, so a handler reused for another element
        // keeps updating the same rule object.
        if (entity == null) {
            entity = new DataSetDisplayRule();
        }
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        // nothing to do
    }

    @Override
    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        return null;
    }

    @Override
    public void startEntity(String uri, Attributes atts) throws SAXException {
        super.startEntity(uri, atts);
        DeserializationContext context = DeserializationContext.getInstance();
        FillStyle fillStyle = context.resolveFillStyleId(atts.getValue("fill-style"));
        entity.setFillStyle(fillStyle);
        String symbolValue = atts.getValue("symbol");
        // An absent symbol attribute explicitly clears the symbol, while an absent symbol-size
        // leaves the previous size untouched. A non-numeric size throws NumberFormatException.
        if (symbolValue!=null) {
            entity.setSymbol(PointSymbol.getStyleForName(symbolValue));
        } else {
            entity.setSymbol(null);
        }
        String symbolSizeValue = atts.getValue("symbol-size");
        if (symbolSizeValue!=null) {
            entity.setSymbolSize(Double.parseDouble(symbolSizeValue));
        }
        StrokeStyle strokeStyle = context.resolveStrokeStyleId(atts.getValue("stroke-style"));
        entity.setStrokeStyle(strokeStyle);
    }
}
