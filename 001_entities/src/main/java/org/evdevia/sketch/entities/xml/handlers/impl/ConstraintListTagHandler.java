/*
 * Parses a constraint list through the generic id-entity list handler. When the list element
 * closes, it stores the finished ConstraintList on the palette container passed to the
 * constructor.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityListTagHandler;
import org.xml.sax.SAXException;

public class ConstraintListTagHandler extends AbstrIdEntityListTagHandler<ConstraintList, AbstrConstraint> {

    private final AbstrPaletteContainer ctxt;

    public ConstraintListTagHandler(AbstrPaletteContainer ctxt) {
        this.ctxt = ctxt;
    }

    @Override
    public void closeTag(String uri, String localName, String name) throws SAXException {
        // The base close runs first, so whatever it does on close is finished before the list is
        // handed to the container.
        super.closeTag(uri, localName, name);
        ctxt.setConstraints(entity);
    }

    @Override
    protected void initEntity() {
        // A list is created only when none is set.
        if (entity == null)
            entity = new ConstraintList();
    }

}
