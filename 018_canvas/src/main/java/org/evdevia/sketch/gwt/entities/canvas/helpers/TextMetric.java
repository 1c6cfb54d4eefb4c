package org.evdevia.sketch.gwt.entities.canvas.helpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout of one drawn text: a box per line, in the text's own frame (origin at the anchor, y
 * down as drawn after the flip).
 */
public class TextMetric {
	private final List<BoundingBox> boundingBoxes = new ArrayList<BoundingBox>();

	public List<BoundingBox> getBoundingBoxes() {
		return boundingBoxes;
	}
}
