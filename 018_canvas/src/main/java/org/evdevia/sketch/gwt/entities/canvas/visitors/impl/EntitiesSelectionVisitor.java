package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Base of the selection extensions; they hold no state yet.
 */
public class EntitiesSelectionVisitor extends AbstrJsExtensibleShapeVisitorSupport {
}
