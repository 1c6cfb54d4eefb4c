/*
 * Gives one font's metrics: font-wide values such as cap height and ascender, per-character
 * advance, bounds and kerning looked up by character code, text-level measures, and a JSON form of
 * the whole.
 */
package org.evdevia.sketch.entities.service;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.style.Font;

public interface IFontMetrics {
	public Font getFont();
	public List<Integer> getCharCodes();
	public boolean hasCharCode(int charCode);

	public double getCapHeight();
	public double getXHeight();
	public BoundingBox getFontBoundingBox();
	
	public double getDescender();
	public double getAscender();
	public double getUnderlinePosition();
	public double getUnderlineThickness();

	public double getAdvance(int charCode);
	public BoundingBox getGlyphBoundingBox(int charCode);
	public double getKerning(int leftCharCode, int rightCharCode);
	
	public double getTextAdvance(String text);
	public BoundingBox getTextBoundingBox(String text);
	
	/**
	 * The same output serves both the HTTP body and its digest in FontInfoResource, so it must be
	 * the same on every call.
	 */
	public void toJSON(OutputStream out) throws IOException;
}
