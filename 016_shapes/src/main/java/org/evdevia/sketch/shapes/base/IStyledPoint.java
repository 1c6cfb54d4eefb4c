package org.evdevia.sketch.shapes.base;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.IEnumPointStyle;

/**
 * A point drawn with a style: arrow points, poly points and styled points.
 */
public interface IStyledPoint {
	IEnumPointStyle getStyle();

	Point getPoint();

	void setPoint(Point point);
}
