package org.evdevia.sketch.entities.base;

import java.util.List;

import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.util.lang.Pair;

/**
 * Implemented by shapes that map reference points through a ShapeConstraint, checked against the
 * range of a context shape.
 */
public interface IShapeConstraintTarget {

	/**
	 * @return a clip range for the shape, which is undefined for context shapes,
	 *         but defined clip ranges will be respected for non-context shapes.
	 *         If one of the values is undefined (i.e. {@code null}) the range is
	 *         unbounded in the respective direction. If the return value is
	 *         {@code null} it will be disregarded
	 */
	public Pair<Point, Point> getClipRange();

	/**
	 * Checks if all given {@link Point} instances are within the range of the
	 * given shape (suppose the shape is a context shape).
	 * 
	 * @param refPoints
	 * @param contextShape
	 * @return {@code true} if all given {@link Point} instances in refPoints are
	 *         within the range of the given shape contextShape.
	 */
	public boolean areRefPointsInRange(List<Point> refPoints, AbstrIdEntity contextShape);

	/**
	 * Convert the given {@link Point} using the shape constraint. If a this shape
	 * has a defined range ({@link #getClipRange()} is defined), it is
	 * precondition that {@code areRefPointsInRange(...) == true}. If the shape has
	 * no specified {@link #getClipRange()} this check is disregarded, because it
	 * cannot be transformed back anyway.
	 * 
	 * @param dataCache
	 * @param shapeConstraint
	 * @param refPoint
	 * @param convertDrawPointToShapePoint
	 *            {@code true} to map a drawn point back to the shape, {@code false} to draw a
	 *            point given in the shape's domain
	 * @return the transformed {@link Point}.
	 */
	public Point convertPointBasedOnShapeConstraint(IShapeDataCache dataCache, ShapeConstraint shapeConstraint,
			Point refPoint, boolean convertDrawPointToShapePoint);

}
