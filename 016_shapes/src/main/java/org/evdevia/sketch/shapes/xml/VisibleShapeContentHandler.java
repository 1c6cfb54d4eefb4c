/*
 * Content handler that reads shape XML with the shapes namespace context and recognises every
 * VisibleShapeTagName value as a tag.
 */
package org.evdevia.sketch.shapes.xml;

import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.shapes.voc.ShapeNamespaceContext;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

public class VisibleShapeContentHandler extends EntitiesContentHandler {
    public VisibleShapeContentHandler() {
        super(new ShapeNamespaceContext());
        addTagNames(VisibleShapeTagName.values());
    }
}
