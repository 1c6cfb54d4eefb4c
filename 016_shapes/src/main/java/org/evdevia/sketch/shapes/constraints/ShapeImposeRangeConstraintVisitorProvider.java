package org.evdevia.sketch.shapes.constraints;

import org.evdevia.sketch.entities.constraints.ImposeRangeConstraintVisitor;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;

public class ShapeImposeRangeConstraintVisitorProvider implements IShapeVisitorExtensionProvider<ImposeRangeConstraintVisitor> {
	@Override
	public void addShapeVisitorExtension(ImposeRangeConstraintVisitor baseVisitor) {
		// Visible shapes hold no range: the text of a text shape that refers to a range
		// constraint is made from the constraint when it is rendered. So nothing is imposed on
		// them, and the base visitor passes over them.
	}
}
