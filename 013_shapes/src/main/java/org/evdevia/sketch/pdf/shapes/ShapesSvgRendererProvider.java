/*
 * Extends each SVG renderer it is handed with shape handling by building a ShapesPdfRenderer
 * around it, as the image provider does.
 */
package org.evdevia.sketch.pdf.shapes;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;

public class ShapesSvgRendererProvider
implements IShapeVisitorExtensionProvider<EntitiesSvgRenderer> {

	public ShapesSvgRendererProvider() {
	}

	@Override
	public void addShapeVisitorExtension(EntitiesSvgRenderer baseVisitor) {
		// The new object is discarded, so any effect on the base renderer comes from its
		// constructor.
		new ShapesPdfRenderer(baseVisitor);
	}
}
