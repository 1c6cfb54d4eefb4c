package org.evdevia.sketch.pdf.entities;

import java.io.IOException;

import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;

/**
 * Lookup fonts for entities rendered in PDF. Returns corresponding PDFBox objects {@link TrueTypeFont} and
 * {@link PDFont}.
 */
public interface IPdfFontCache {

	/**
	 * createFont binds a font to one document. loadFont returns the parsed TTF used for
	 * subsetting. Names are PostScript names such as "ArialMT".
	 */
	public PDFont createFont(String fontName, PDDocument document) throws IOException;

	public TrueTypeFont loadFont(String fontName) throws IOException;

}
