package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;

/**
 * Base of the extensions that reload the data a shape shows from its URLs.
 */
public class EntitiesRefreshVisitor extends AbstrJsExtensibleShapeVisitorSupport {
}
