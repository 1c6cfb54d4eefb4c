/*
 * Attaches scientific shape support to an image renderer by building a ScientificPdfRenderer
 * around it; the object is discarded, so only its constructor's effect counts.
 */
package org.evdevia.sketch.pdf.scientific;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;

public class ScientificImageRendererProvider implements IShapeVisitorExtensionProvider<EntitiesImageRenderer> {

    @Override
    public void addShapeVisitorExtension(EntitiesImageRenderer baseVisitor) {
        new ScientificPdfRenderer(baseVisitor);
    }
}
