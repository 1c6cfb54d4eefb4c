/*
 * Supplies stroking and non-stroking transparency graphics states for an alpha, plus a string key
 * for each.
 */
package org.evdevia.sketch.pdf.entities;

import org.apache.pdfbox.pdmodel.graphics.PDExtendedGraphicsState;

public interface IAlphaDictCache {
	public String getStrokingKey(double alpha);

	public String getNonStrokingKey(double alpha);

	public PDExtendedGraphicsState getStrokingDict(double alpha);

	public PDExtendedGraphicsState getNonStrokingDict(double alpha);
}
