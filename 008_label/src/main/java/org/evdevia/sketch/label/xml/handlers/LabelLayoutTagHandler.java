/*
 * Parses a label layout as a drawing. It creates a LabelLayout entity and registers it with the
 * deserialization context, then reads the sheet geometry from attributes: margins, label width and
 * height, and the number of columns and rows.
 */
package org.evdevia.sketch.label.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.xml.handlers.impl.DrawingTagHandler;
import org.evdevia.sketch.label.base.LabelLayout;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LabelLayoutTagHandler extends DrawingTagHandler {
    private static final Logger log = LoggerFactory.getLogger(LabelLayoutTagHandler.class);
    

    public LabelLayoutTagHandler() {
    }

    @Override
    protected void initEntity() {
        if (entity == null)
            entity = new LabelLayout();
        // The layout is pushed onto the singleton DeserializationContext as a palette container.
        // Barcode1DTagHandler asks the same context to resolve its color ids.
        DeserializationContext.getInstance().push((AbstrPaletteContainer)entity);
    }

    @Override
    public void startEntity(String uri, Attributes attr) throws SAXException {
        if (log.isDebugEnabled()) {
            log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr.toString() + "])");
        }
        // The superclass handles the drawing attributes first, and the label fields are read
        // afterwards. Each cast assumes entity holds the LabelLayout that initEntity creates.
        super.startEntity(uri, attr);
        ((LabelLayout)entity).setTopMargin(parseDouble(uri, attr, "margin-top"));
        ((LabelLayout)entity).setLeftMargin(parseDouble(uri, attr, "margin-left"));
        ((LabelLayout)entity).setVerticalMargin(parseDouble(uri, attr, "margin-vertical"));
        ((LabelLayout)entity).setHorizontalMargin(parseDouble(uri, attr, "margin-horizontal"));
        ((LabelLayout)entity).setLabelHeight(parseDouble(uri, attr, "label-height"));
        ((LabelLayout)entity).setLabelWidth(parseDouble(uri, attr, "label-width"));
        ((LabelLayout)entity).setColumns(parseInteger(uri, attr, "columns"));
        ((LabelLayout)entity).setRows(parseInteger(uri, attr, "rows"));       
    }

}
