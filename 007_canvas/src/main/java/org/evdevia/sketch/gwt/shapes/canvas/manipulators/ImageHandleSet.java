package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.RectangleHandleSet;

/**
 * Container for {@link ShapeHandle}s to assemble a {@link JsImage}: two corners, plus the image
 * source, which is empty: the new image's editor sets it.
 */
public class ImageHandleSet extends RectangleHandleSet {
	private String imageUrl = "";

	private String mimeType = "";

	public String getImageUrl() {
		return imageUrl;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
