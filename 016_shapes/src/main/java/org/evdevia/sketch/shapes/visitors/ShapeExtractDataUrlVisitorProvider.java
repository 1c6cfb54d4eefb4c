/*
 * Supplies the visible-shape adapter to each ExtractDataUrlVisitor it is given.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ShapeExtractDataUrlVisitorProvider implements IShapeVisitorExtensionProvider<ExtractDataUrlVisitor> {

	public ShapeExtractDataUrlVisitorProvider() {
	}

	@Override
	public void addShapeVisitorExtension(ExtractDataUrlVisitor baseVisitor) {
		// The constructor attaches the adapter to baseVisitor, so the new object needs no
		// variable.
		new ShapeExtractDataUrlVisitor(baseVisitor);
	}

}
