/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.selection): draws one
 * element (possibly null) of a canvas selector into a cell of the given size.
 */
package org.evdevia.gwt.extras.selection;

import com.google.gwt.canvas.dom.client.Context2d;

public interface ICanvasSelectionRenderer<T> {
	void draw(Context2d canvas, double width, double height, T element, boolean selected);
}
