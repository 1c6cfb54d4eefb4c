/*
 * Reads a PDF from a stream and works on one page at a time: it can give a bounding box, render
 * the page to a PNG file or tile at a resolution, or draw it into a Graphics2D rectangle.
 */
package org.evdevia.sketch.pdf.entities;

import java.awt.Graphics2D;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.util.lang.Pair;

public interface IPdfRenderer {

	Pair<BoundingBox, Integer> getBoundingBox(InputStream pdfStream, int pageNumber) throws IOException;

	File renderPdfToPng(InputStream pdfStream, int pageNumber, double resolution) throws IOException;

	File renderPdfToPngTile(InputStream pdfStream, int pageNumber, double resolution, int tileSize, BoundingBox viewBox) throws IOException;

	void renderPdf(Graphics2D g2d, InputStream pdfStream, int pageNumber, double x, double y, double width, double height, boolean fit) throws IOException;
}
