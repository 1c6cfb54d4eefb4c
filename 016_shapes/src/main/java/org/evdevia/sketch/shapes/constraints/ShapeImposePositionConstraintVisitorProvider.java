/*
 * Hooks visible-shape handling into the position constraint visitor it is given, so those shapes'
 * points get constrained too.
 */
package org.evdevia.sketch.shapes.constraints;

import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ShapeImposePositionConstraintVisitorProvider implements IShapeVisitorExtensionProvider<ImposePositionConstraintVisitor> {
	@Override
	public void addShapeVisitorExtension(ImposePositionConstraintVisitor baseVisitor) {
		// The constructor registers itself on baseVisitor as its VisibleShapeVisitor extension, so
		// the unkept reference is not needed.
		new ShapeImposePositionConstraintVisitor(baseVisitor);
	}
}
