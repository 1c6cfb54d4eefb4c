package org.evdevia.sketch.gwt.editor.client;

import org.evdevia.sketch.gwt.shapes.canvas.visitors.factory.ShapeVisitorFactory;

/**
 * The editor's visitor factory: the entity visitors with the visible shapes' extensions, to which
 * the scientific shapes' extensions are added here in turn.
 */
public class SketchVisitorFactory extends ShapeVisitorFactory {
	public static final SketchVisitorFactory INSTANCE = new SketchVisitorFactory();

	protected SketchVisitorFactory() {
	}
}
