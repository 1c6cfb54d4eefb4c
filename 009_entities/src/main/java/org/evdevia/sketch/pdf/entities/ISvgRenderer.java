/*
 * Draws an SVG read from a stream into a Graphics2D rectangle, or renders it into a BufferedImage.
 */
package org.evdevia.sketch.pdf.entities;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

public interface ISvgRenderer {

	void renderSvg(Graphics2D g2d, InputStream svgStream, double x, double y, double width, double height, boolean fit) throws IOException;

	BufferedImage renderSvg(InputStream svgStream, double width, double height, int maxSize) throws IOException;
}
