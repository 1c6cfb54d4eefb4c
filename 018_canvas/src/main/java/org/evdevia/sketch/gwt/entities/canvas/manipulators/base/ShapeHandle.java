package org.evdevia.sketch.gwt.entities.canvas.manipulators.base;

import org.evdevia.sketch.gwt.entities.geom.JsPoint;

/**
 * One draggable point of a shape, in world coordinates. The kind tells special handles apart
 * (0 plain, 1 and 2 for handles that move in one direction only); it is drawn round when not 0.
 */
public class ShapeHandle {
	private double x;

	private double y;

	private final int kind;

	public ShapeHandle(double x, double y) {
		this.x = x;
		this.y = y;
		this.kind = 0;
	}

	public ShapeHandle(JsPoint p) {
		this(p, 0);
	}

	public ShapeHandle(JsPoint p, int kind) {
		this.x = p.getX();
		this.y = p.getY();
		this.kind = kind;
	}

	public double getX() {
		return x;
	}

	public void setX(double x) {
		this.x = x;
	}

	public double getY() {
		return y;
	}

	public void setY(double y) {
		this.y = y;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * A new point at the handle's position.
	 */
	public JsPoint getPoint() {
		return JsPoint.newInstance(x, y);
	}
}
