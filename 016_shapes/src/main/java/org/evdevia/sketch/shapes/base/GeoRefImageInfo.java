package org.evdevia.sketch.shapes.base;

import java.io.Serializable;

/**
 * The geo reference of an image, as its URL returns it with the query parameter geoRef=true: the
 * image's size in pixels and the geo coordinates of its top left (x1, y1) and bottom right (x2,
 * y2) corners.
 */
public class GeoRefImageInfo implements Serializable {
	private static final long serialVersionUID = 4581163406412367101L;

	private int width;
	private int height;
	private double x1;
	private double y1;
	private double x2;
	private double y2;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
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
}
