/*
 * An immutable x/y entity, tagged POINT. Cloning goes through the copy constructor, and equals and
 * hashCode compare the same two bit patterns.
 */
package org.evdevia.sketch.entities.geom;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * An immutable point (x, y).
 */
public class Point extends AbstrSerializableEntity {

	private static final long serialVersionUID = -2205164617713361873L;

	private final double x;
	private final double y;

	/**
	 * The origin (0, 0).
	 */
	public Point() {
		this(0., 0.);
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	@Override
	public IEnumTagName getTagName() {
		return BaseTagName.POINT;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Point(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each coordinate's 64 bits are folded by XORing their halves, then mixed with 31, in the
		// order x, then y.
		long temp = Double.doubleToLongBits(x);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// A subclass instance never equals a Point.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Point other = (Point) obj;
		// Compares bit patterns, so NaN equals NaN and 0.0 differs from -0.0, as in hashCode.
		return Double.doubleToLongBits(x) == Double.doubleToLongBits(other.x)
				&& Double.doubleToLongBits(y) == Double.doubleToLongBits(other.y);
	}
}
