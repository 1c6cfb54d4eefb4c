/*
 * Writes one page of a drawing as a standalone UTF-8 SVG document to the caller's stream, with the
 * content drawn by renderPage through an SvgRenderContext that gets the PDF rasterizing
 * resolution.
 */
package org.evdevia.sketch.pdf.entities;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.pdf.entities.impl.SvgRenderContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntitiesSvgRenderer extends AbstrEntitiesRenderer {
	private static final Logger log = LoggerFactory.getLogger(EntitiesSvgRenderer.class);
	private static final XMLOutputFactory outputFactory = XMLOutputFactory.newInstance();

	// resolution in dots per inch at which PDF images are rasterized, as the image renderer's default
	private double pdfResolution = 72.0;

	public void renderDrawingPage(Drawing drawing, int ipage, OutputStream stream) throws Exception {
		try {
			XMLStreamWriter writer = outputFactory.createXMLStreamWriter(stream, "utf-8");
			try {
				writer.writeStartDocument("utf-8", "1.0");
				writer.writeStartElement("svg");
				writer.writeDefaultNamespace("http://www.w3.org/2000/svg");
				writer.writeAttribute("width", drawing.getWidth().toString());
				writer.writeAttribute("height", drawing.getHeight().toString());
				writer.writeAttribute("version", "1.1");
				writer.writeNamespace("xlink", "http://www.w3.org/1999/xlink");
				// The view box spans y from -height to 0, and the group below mirrors y, so
				// drawing coordinates with y growing upward land inside it: with height 100, y=30
				// maps to -30, which is 30 units above the bottom edge.
				writer.writeAttribute("viewBox",
						"0 " + (-drawing.getHeight().doubleValue()) + " " + drawing.getWidth() + " " + drawing.getHeight());
				writer.writeStartElement("g");
				writer.writeAttribute("transform", "scale(1,-1)");
				SvgRenderContext ctx = new SvgRenderContext(this, writer, pdfResolution);
				renderPage(drawing, ctx, ipage);
				writer.writeEndElement();
				writer.writeEndElement();
				writer.writeEndDocument();
			} finally {
				// Closing the XMLStreamWriter does not close the caller's stream.
				writer.close();
			}
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	public double getPdfResolution() {
		return pdfResolution;
	}

	public void setPdfResolution(double pdfResolution) {
		this.pdfResolution = pdfResolution;
	}
}
