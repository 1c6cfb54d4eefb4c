/*
 * Service-provider hook that attaches the scientific extension to each base position-constraint
 * visitor handed to it.
 */
package org.evdevia.sketch.scientific.constraints;

import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ScientificImposePositionConstraintVisitorProvider implements IShapeVisitorExtensionProvider<ImposePositionConstraintVisitor> {
	@Override
	public void addShapeVisitorExtension(ImposePositionConstraintVisitor baseVisitor) {
		// The instance is not kept; its constructor registers it on baseVisitor, which holds the
		// reference from then on.
		new ScientificImposePositionConstraintVisitor(baseVisitor);
	}
}
