/*
 * Attaches a ScientificReplacementVisitor to each ReplacementVisitor it is given.
 */
package org.evdevia.sketch.scientific.visitors;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;

public class ScientificReplacementVisitorProvider implements
		IShapeVisitorExtensionProvider<ReplacementVisitor> {

	@Override
	public void addShapeVisitorExtension(ReplacementVisitor baseVisitor) {
		// The new instance registers itself in its constructor, so it is not stored.
		new ScientificReplacementVisitor(baseVisitor);
	}

}
