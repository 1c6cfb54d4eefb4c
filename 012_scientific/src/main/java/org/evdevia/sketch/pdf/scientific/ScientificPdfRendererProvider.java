/*
 * For each EntitiesPdfRenderer passed in, builds a ScientificPdfRenderer on it; the new renderer
 * is not stored here.
 */
package org.evdevia.sketch.pdf.scientific;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;

public class ScientificPdfRendererProvider implements IShapeVisitorExtensionProvider<EntitiesPdfRenderer> {

	@Override
	public void addShapeVisitorExtension(EntitiesPdfRenderer baseVisitor) {
		new ScientificPdfRenderer(baseVisitor);
	}
}
