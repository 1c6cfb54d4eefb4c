/*
 * Turns a text string into another string before it is used.
 */
package org.evdevia.sketch.pdf.entities;

public interface ITextPreprocessor {
	String preprocess(String text);
}
