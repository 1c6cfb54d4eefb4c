/*
 * Attaches the shape-map extension to a given ShapeMapVisitor.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;

public class ShapeShapeMapVisitorProvider implements IShapeVisitorExtensionProvider<ShapeMapVisitor> {

	public void addShapeVisitorExtension(ShapeMapVisitor baseVisitor) {
		// The new object is not kept; registering inside its constructor is the whole effect.
		new ShapeShapeMapVisitor(baseVisitor);
	}
	
}
