/*
 * Attaches the shape replacement extension to a given ReplacementVisitor.
 */
package org.evdevia.sketch.shapes.visitors;

import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;

public class ShapeReplacementVisitorProvider implements IShapeVisitorExtensionProvider<ReplacementVisitor> {

	public void addShapeVisitorExtension(ReplacementVisitor baseVisitor) {
		// The result is not stored; the constructor's setExtension call is its only effect.
		new ShapeReplacementVisitor(baseVisitor);
	}
	
}
