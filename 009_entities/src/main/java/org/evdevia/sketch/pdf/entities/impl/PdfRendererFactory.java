/*
 * Picks a PDF renderer on each call: a Ghostscript renderer for the configured path, or a PDFBox
 * renderer when no path is set.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.pdf.entities.IPdfRenderer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PdfRendererFactory {
	private static final Logger log = LoggerFactory.getLogger(PdfRendererFactory.class);
	
	private String ghostscriptPath;
	public IPdfRenderer newPdfRenderer() {
		// Null and empty paths both fall back to PDFBox, and the setter must run before this call
		// to take effect.
		if (ghostscriptPath != null && !ghostscriptPath.isEmpty()) {
			log.info("Using Ghostscript at path [{}] for rendering PDF files.", ghostscriptPath);
			return new GhostscriptPdfRenderer(ghostscriptPath);
		}
		log.info("Ghostscript path not specified, using pdf box to render PDF files.");
		return new PdfBoxPdfRenderer();
	}
	public void setGhostscriptPath(String ghostscriptPath) {
		this.ghostscriptPath = ghostscriptPath;
	}
}
