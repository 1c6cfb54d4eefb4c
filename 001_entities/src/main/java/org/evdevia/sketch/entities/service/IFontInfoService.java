/*
 * Converts between character codes, glyph names and character sequences, and gives the metrics for
 * a font.
 */
package org.evdevia.sketch.entities.service;

import java.util.List;

import org.evdevia.sketch.entities.style.Font;

public interface IFontInfoService {

	String getGlyphName(int charCode);

	List<String> getAllGlyphNames(int charCode);

	int getCharCode(String glyphName);

	String getCharSequence(String glyphName);

	IFontMetrics getFontMetrics(Font font);

}
