/*
 * Service-provider hook that attaches the scientific range extension to each base range-constraint
 * visitor given to it.
 */
package org.evdevia.sketch.scientific.constraints;

import org.evdevia.sketch.entities.constraints.ImposeRangeConstraintVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ScientificImposeRangeConstraintVisitorProvider implements IShapeVisitorExtensionProvider<ImposeRangeConstraintVisitor> {
	@Override
	public void addShapeVisitorExtension(ImposeRangeConstraintVisitor baseVisitor) {
		// The result is discarded on purpose; the constructor stores the instance in baseVisitor
		// as its extension.
		new ScientificImposeRangeConstraintVisitor(baseVisitor);
	}
}
