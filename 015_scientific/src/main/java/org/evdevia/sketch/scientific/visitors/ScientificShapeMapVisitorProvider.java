/*
 * Attaches a ScientificShapeMapVisitor to each ShapeMapVisitor it is given; the instance registers
 * itself when constructed.
 */
package org.evdevia.sketch.scientific.visitors;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;

public class ScientificShapeMapVisitorProvider implements
		IShapeVisitorExtensionProvider<ShapeMapVisitor> {

	@Override
	public void addShapeVisitorExtension(ShapeMapVisitor baseVisitor) {
		new ScientificShapeMapVisitor(baseVisitor);
	}

}
