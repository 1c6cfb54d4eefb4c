/*
 * Per-block encodings and font subsets; EntitiesPdfRenderer's nested cache implements them with
 * blocks of 256 code points, plus font metrics.
 */
package org.evdevia.sketch.pdf.entities;

import java.io.IOException;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.Font;

public interface IPdfSubFontCache {
	public COSDictionary getSubEncoding(int uniBlock);

	public PDFont getSubFont(Font font, int uniBlock) throws IOException;

	public IFontMetrics getFontMetrics(Font font);
}
