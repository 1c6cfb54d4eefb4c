/*
 * Hooks shape PDF drawing into an entities renderer; the constructor registers itself, so the new
 * instance is not kept.
 */
package org.evdevia.sketch.pdf.shapes;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;

public class ShapesPdfRendererProvider implements IShapeVisitorExtensionProvider<AbstrEntitiesRenderer> {

	@Override
	public void addShapeVisitorExtension(AbstrEntitiesRenderer baseVisitor) {
		new ShapesPdfRenderer(baseVisitor);
	}

}
