/*
 * Extends each image renderer it is handed with shape handling by building a ShapesPdfRenderer
 * around it.
 */
package org.evdevia.sketch.pdf.shapes;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;

public class ShapesImageRendererProvider
implements IShapeVisitorExtensionProvider<EntitiesImageRenderer> {

	public ShapesImageRendererProvider() {
	}

	@Override
	public void addShapeVisitorExtension(EntitiesImageRenderer baseVisitor) {
		// No reference to the new object is kept, so any effect on the base renderer comes from
		// its constructor.
		new ShapesPdfRenderer(baseVisitor);
	}
}
