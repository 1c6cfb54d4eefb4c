/*
 * Axis-aligned box held as lower-left (llx, lly) and upper-right (urx, ury) corners that grows to
 * enclose points and other boxes, and answers overlap and containment tests. A new box starts
 * inverted, so the first expand on an axis sets both ends of that axis.
 */
package org.evdevia.sketch.entities.geom;

public class BoundingBox {

	private double llx;
	private double urx;
	private double lly;
	private double ury;

	public BoundingBox() {
		// With lower ends at the largest double and upper ends at its negation, a first expandX(3)
		// passes both tests in expandX and gives llx = urx = 3.
		this.llx = Double.MAX_VALUE;
		this.urx = -Double.MAX_VALUE;
		this.lly = Double.MAX_VALUE;
		this.ury = -Double.MAX_VALUE;
	}

	public BoundingBox(BoundingBox bb) {
		this();
		// A null source leaves the inverted empty box set up by this().
		if (bb == null)
			return;
		this.llx = bb.llx;
		this.urx = bb.urx;
		this.lly = bb.lly;
		this.ury = bb.ury;
	}

	/**
	 * Arguments come in the order llx, lly, urx, ury and are stored without checking that lower is
	 * below upper.
	 */
	public BoundingBox(double llx, double lly, double urx, double ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}

	/**
	 * @return the llx
	 */
	public double getLlx() {
		return llx;
	}

	/**
	 * @param llx
	 *            the llx to set
	 */
	public void setLlx(double llx) {
		this.llx = llx;
	}

	/**
	 * @return the urx
	 */
	public double getUrx() {
		return urx;
	}

	/**
	 * @param urx
	 *            the urx to set
	 */
	public void setUrx(double urx) {
		this.urx = urx;
	}

	/**
	 * @return the lly
	 */
	public double getLly() {
		return lly;
	}

	/**
	 * @param lly
	 *            the lly to set
	 */
	public void setLly(double lly) {
		this.lly = lly;
	}

	/**
	 * @return the ury
	 */
	public double getUry() {
		return ury;
	}

	/**
	 * @param ury
	 *            the ury to set
	 */
	public void setUry(double ury) {
		this.ury = ury;
	}

	public void expandX(double x) {
		if (x > this.urx)
			this.urx = x;
		if (x < this.llx)
			this.llx = x;
	}

	public void expandY(double y) {
		if (y > this.ury)
			this.ury = y;
		if (y < this.lly)
			this.lly = y;
	}

	public void expand(Point p) {
		expandX(p.getX());
		expandY(p.getY());
	}
	
	/**
	 * Scales about the origin. A negative factor swaps the ends: llx = 1 and urx = 2 with fac = -1
	 * give llx = -1 and urx = -2, so isValid then returns false.
	 */
	public void scale(double fac) {
		this.llx *= fac;
		this.lly *= fac;
		this.urx *= fac;
		this.ury *= fac;
	}

	public void expand(BoundingBox bbox) {
		if (bbox.getUrx() > this.urx)
			this.urx = bbox.getUrx();
		if (bbox.getLlx() < this.llx)
			this.llx = bbox.getLlx();
		if (bbox.getUry() > this.ury)
			this.ury = bbox.getUry();
		if (bbox.getLly() < this.lly)
			this.lly = bbox.getLly();
	}

	/**
	 * Grows the box as if bbox were shifted by (dx, dy), leaving bbox itself unchanged.
	 */
	public void expandWithOffset(BoundingBox bbox, double dx, double dy) {
		if (bbox.getUrx() + dx > this.urx)
			this.urx = bbox.getUrx() + dx;
		if (bbox.getLlx() + dx < this.llx)
			this.llx = bbox.getLlx() + dx;
		if (bbox.getUry() + dy > this.ury)
			this.ury = bbox.getUry() + dy;
		if (bbox.getLly() + dy < this.lly)
			this.lly = bbox.getLly() + dy;
	}

	/**
	 * All comparisons are inclusive, so boxes that only share an edge count as overlapping.
	 */
	public boolean overlaps(BoundingBox bbox) {
		return bbox.getLlx() <= this.urx && bbox.getUrx() >= this.llx && bbox.getLly() <= this.ury && bbox.getUry() >= this.lly;
	}

	public boolean contains(BoundingBox bbox) {
		return bbox.getLlx() >= this.llx && bbox.getUrx() <= this.urx
				&& bbox.getLly() >= this.lly && bbox.getUry() <= this.ury;
	}

	public boolean contains(Point point) {
		return contains(point.getX(), point.getY());
	}

	public boolean contains(double x, double y) {
		return x >= llx && x <= urx && y >= lly && y <= ury;
	}

	/**
	 * False for a fresh box until both axes have received at least one value, and false after any
	 * update that leaves a lower end above its upper end.
	 */
	public boolean isValid() {
		return this.urx >= this.llx && this.ury >= this.lly;
	}
}
