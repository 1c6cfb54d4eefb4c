/*
 * Extends the entity visitor with a reset step and an HTML result getter.
 */
package org.evdevia.sketch.gwt.richtext.visitors;

public interface ITextHTMLVisitor extends JsTextVisitor {

	public abstract void reset();

	public abstract String getHtml();

}
