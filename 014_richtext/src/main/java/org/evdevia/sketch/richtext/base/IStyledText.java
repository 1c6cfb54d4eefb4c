/*
 * Gives an entity a style string that callers can read and replace.
 */
package org.evdevia.sketch.richtext.base;

public interface IStyledText {

	public abstract String getStyle();

	public abstract void setStyle(String style);

}
