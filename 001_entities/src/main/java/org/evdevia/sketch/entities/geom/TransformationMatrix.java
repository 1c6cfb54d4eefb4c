/*
 * Affine 2D transform with six coefficients that maps points through transform and composes with
 * another transform through append. It is an id entity with a tag name, and its equals and
 * hashCode look only at the six coefficients. The default constructor leaves every coefficient at
 * zero, which maps every point to the origin rather than leaving points in place.
 */
package org.evdevia.sketch.entities.geom;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.entities.voc.ShapeTagName;

/**
 * An affine transformation matrix mapping a point (x, y) to
 * (dx + mxx * x + mxy * y, dy + myx * x + myy * y).
 */
public class TransformationMatrix extends AbstrIdEntity {

	private static final long serialVersionUID = 5032046408105888499L;

	/**
	 * From transform, mxx and mxy scale x and y into the new x, myx and myy scale them into the
	 * new y, and dx and dy are added afterwards.
	 */
	private double mxx;
	private double myx;
	private double mxy;
	private double myy;
	private double dx;
	private double dy;

	/**
	 * Creates an uninitialized transformation matrix.
	 * 
	 */
	public TransformationMatrix() {
	}

	/**
	 * Creates a cloned transformation matrix.
	 * 
	 * @param tf
	 *            existing transformation matrix that shall be cloned.
	 */
	protected TransformationMatrix(TransformationMatrix tf) {
		this.mxx = tf.mxx;
		this.myx = tf.myx;
		this.mxy = tf.mxy;
		this.myy = tf.myy;
		this.dx = tf.dx;
		this.dy = tf.dy;
	}

	public double getMxx() {
		return mxx;
	}

	public void setMxx(double mxx) {
		this.mxx = mxx;
	}

	public double getMyx() {
		return myx;
	}

	public void setMyx(double myx) {
		this.myx = myx;
	}

	public double getMxy() {
		return mxy;
	}

	public void setMxy(double mxy) {
		this.mxy = mxy;
	}

	public double getMyy() {
		return myy;
	}

	public void setMyy(double myy) {
		this.myy = myy;
	}

	public double getDx() {
		return dx;
	}

	public void setDx(double dx) {
		this.dx = dx;
	}

	public double getDy() {
		return dy;
	}

	public void setDy(double dy) {
		this.dy = dy;
	}

	/**
	 * Append a transformation matrix to <CODE>this</CODE>. If
	 * <code>ret = this.append(m2)</code> then
	 * <code>ret.transform(p) == this.transform(m2.transform(p))</code> for all p.
	 * 
	 * @param m2
	 *            the matrix to append.
	 * @return a matrix representing the composite transform.
	 */
	public TransformationMatrix append(final TransformationMatrix m2) {
		// The result applies m2 first and this second. With this scaling by 2 (mxx = myy = 2) and
		// m2 moving by dx = 3, ret gets dx = 2 * 3 = 6 and mxx = 2. The point (1, 0) then becomes
		// 6 + 2 * 1 = 8, which matches the 4 that m2 gives, doubled.
		TransformationMatrix ret = new TransformationMatrix();
		// The translation of m2 passes through the linear part of this and is then added to the
		// translation of this.
		ret.setDx(this.getDx() + this.getMxx() * m2.getDx() + this.getMxy()
				* m2.getDy());
		ret.setDy(this.getDy() + this.getMyx() * m2.getDx() + this.getMyy()
				* m2.getDy());
		// The linear parts multiply as 2x2 matrices in the order this times m2, so swapping the
		// two operands changes the result for transforms that do not commute.
		ret.setMxx(this.getMxx() * m2.getMxx() + this.getMxy() * m2.getMyx());
		ret.setMxy(this.getMxx() * m2.getMxy() + this.getMxy() * m2.getMyy());
		ret.setMyx(this.getMyx() * m2.getMxx() + this.getMyy() * m2.getMyx());
		ret.setMyy(this.getMyx() * m2.getMxy() + this.getMyy() * m2.getMyy());
		return ret;
	}

	/**
	 * Apply this matrix to the given point
	 * 
	 * @param point
	 *            the point to transform
	 * @return the transformed point
	 */
	public Point transform(final Point point) {
		double x = point.getX();
		double y = point.getY();
		// Both formulas read the original x and y held in locals, so the new x does not feed into
		// the new y.
		double newX = dx + mxx * x + mxy * y;
		double newY = dy + myx * x + myy * y;
		return new Point(newX, newY);
	}
	
	public Point transform(double x, double y) {
		return new Point(dx + mxx * x + mxy * y, dy + myx * x + myy * y);
	}

	@Override
	public IEnumTagName getTagName() {
		return ShapeTagName.TRANSFORMATION_MATRIX;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// Starts from 1 without the superclass hash, matching equals, which does not call
		// super.equals either.
		int result = 1;
		long temp;
		temp = Double.doubleToLongBits(dx);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(dy);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mxx);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(mxy);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(myx);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(myy);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final TransformationMatrix other = (TransformationMatrix) obj;
		// Comparing raw bits makes 0.0 and -0.0 unequal and lets NaN equal NaN, and hashCode
		// hashes the same bits, so equal matrices always get equal hashes.
		if (Double.doubleToLongBits(dx) != Double.doubleToLongBits(other.dx))
			return false;
		if (Double.doubleToLongBits(dy) != Double.doubleToLongBits(other.dy))
			return false;
		if (Double.doubleToLongBits(mxx) != Double.doubleToLongBits(other.mxx))
			return false;
		if (Double.doubleToLongBits(mxy) != Double.doubleToLongBits(other.mxy))
			return false;
		if (Double.doubleToLongBits(myx) != Double.doubleToLongBits(other.myx))
			return false;
		if (Double.doubleToLongBits(myy) != Double.doubleToLongBits(other.myy))
			return false;
		return true;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy constructor copies only the six coefficients.
		return new TransformationMatrix(this);
	}
}
