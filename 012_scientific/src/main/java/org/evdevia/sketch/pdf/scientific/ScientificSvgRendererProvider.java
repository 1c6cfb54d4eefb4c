/*
 * Attaches scientific shape support to an SVG renderer by building a ScientificPdfRenderer around
 * it; the object is discarded, so only its constructor's effect counts.
 */
package org.evdevia.sketch.pdf.scientific;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;

public class ScientificSvgRendererProvider implements IShapeVisitorExtensionProvider<EntitiesSvgRenderer> {

    @Override
    public void addShapeVisitorExtension(EntitiesSvgRenderer baseVisitor) {
        new ScientificPdfRenderer(baseVisitor);
    }
}
