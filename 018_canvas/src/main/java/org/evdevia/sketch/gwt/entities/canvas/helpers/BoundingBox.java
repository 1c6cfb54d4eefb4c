package org.evdevia.sketch.gwt.entities.canvas.helpers;

/**
 * An axis-parallel box in world coordinates. A new box is empty (lower left at +infinity) and
 * grows with each expand call.
 */
public class BoundingBox {
	private double llx = Double.POSITIVE_INFINITY;

	private double lly = Double.POSITIVE_INFINITY;

	private double urx = Double.NEGATIVE_INFINITY;

	private double ury = Double.NEGATIVE_INFINITY;

	public BoundingBox() {
	}

	public BoundingBox(double llx, double lly, double urx, double ury) {
		this.llx = llx;
		this.lly = lly;
		this.urx = urx;
		this.ury = ury;
	}

	public double getLlx() {
		return llx;
	}

	public double getLly() {
		return lly;
	}

	public double getUrx() {
		return urx;
	}

	public double getUry() {
		return ury;
	}

	public boolean isEmpty() {
		return llx > urx || lly > ury;
	}

	public void expandX(double x) {
		llx = Math.min(llx, x);
		urx = Math.max(urx, x);
	}

	public void expandY(double y) {
		lly = Math.min(lly, y);
		ury = Math.max(ury, y);
	}

	/**
	 * Grows this box by b moved by (dx, dy); an empty b changes nothing.
	 */
	public void expandWithOffset(BoundingBox b, double dx, double dy) {
		if (b.isEmpty())
			return;
		expandX(b.getLlx() + dx);
		expandX(b.getUrx() + dx);
		expandY(b.getLly() + dy);
		expandY(b.getUry() + dy);
	}
}
