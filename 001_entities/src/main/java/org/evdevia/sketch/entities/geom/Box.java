/*
 * An immutable entity of two corners, tagged BOX for the XML and JSON formats. equals and hashCode
 * both work on the bit patterns of the four coordinates in the same order, so a clone, built
 * through the copy constructor, equals its source and has the same hash.
 */
package org.evdevia.sketch.entities.geom;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

/**
 * An immutable box given by two corners (x1, y1) and (x2, y2), e.g. a group's clip box.
 */
public class Box extends AbstrSerializableEntity {

	private static final long serialVersionUID = 4263164735468377042L;

	private final double x1;
	private final double y1;
	private final double x2;
	private final double y2;

	/**
	 * All four coordinates are zero.
	 */
	public Box() {
		this(0., 0., 0., 0.);
	}

	public Box(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * clone uses this constructor, so cloning never reaches Object.clone.
	 */
	public Box(Box box) {
		this(box.x1, box.y1, box.x2, box.y2);
	}

	public double getX1() {
		return x1;
	}

	public double getY1() {
		return y1;
	}

	public double getX2() {
		return x2;
	}

	public double getY2() {
		return y2;
	}

	@Override
	public IEnumTagName getTagName() {
		return BaseTagName.BOX;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Box(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each double's 64 bits are folded to 32 by XORing the high and low halves, then combined
		// with the factor 31.
		long temp = Double.doubleToLongBits(x1);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y1);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(x2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(y2);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The getClass test means that an instance of a subclass never equals a plain Box.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Box other = (Box) obj;
		// Bit patterns rather than ==: NaN equals NaN, and Box(0, 0, 0, 0) differs from Box(-0.,
		// 0, 0, 0), because -0.0 has the sign bit set; this keeps equals in step with hashCode.
		return Double.doubleToLongBits(x1) == Double.doubleToLongBits(other.x1)
				&& Double.doubleToLongBits(y1) == Double.doubleToLongBits(other.y1)
				&& Double.doubleToLongBits(x2) == Double.doubleToLongBits(other.x2)
				&& Double.doubleToLongBits(y2) == Double.doubleToLongBits(other.y2);
	}
}
