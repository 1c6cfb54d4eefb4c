/*
 * Stand-in for the maker's GWT widget library (org.evdevia.gwt.extras.selection): a canvas that
 * shows one value through a renderer.
 */
package org.evdevia.gwt.extras.selection;

import com.google.gwt.canvas.client.Canvas;
import com.google.gwt.user.client.ui.Composite;

public class CanvasObjectDisplay<T> extends Composite {
	private final Canvas canvas = Canvas.createIfSupported();
	private final ICanvasSelectionRenderer<T> renderer;
	private T value;

	public CanvasObjectDisplay(ICanvasSelectionRenderer<T> renderer) {
		this.renderer = renderer;
		initWidget(canvas);
		setPixelSize(22, 22);
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
		refresh();
	}

	@Override
	public void setPixelSize(int width, int height) {
		super.setPixelSize(width, height);
		canvas.setCoordinateSpaceWidth(width);
		canvas.setCoordinateSpaceHeight(height);
		refresh();
	}

	public void refresh() {
		canvas.getContext2d().clearRect(0, 0, canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight());
		renderer.draw(canvas.getContext2d(), canvas.getCoordinateSpaceWidth(), canvas.getCoordinateSpaceHeight(), value, false);
	}
}
