package org.evdevia.sketch.gwt.entities.canvas.visitors;

import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;

/**
 * Describes the shape under the mouse.
 */
public interface IHoverVisitor extends JsExtensibleShapeVisitor {
	/**
	 * How data values are picked under the mouse: the nearest within the snap distance, or those
	 * on the vertical or horizontal line through the mouse.
	 */
	enum HoverMode {
		SNAP_DISTANCE, VERTICAL, HORIZONTAL
	}
}
