package org.evdevia.sketch.gwt.richtext.voc;

/**
 * These strings coincide with the HTML canvas textBaseline keywords.
 */
public interface CtxTextBaseline {
	public final static String TOP         = "top";
	public final static String HANGING     = "hanging";
	public final static String MIDDLE      = "middle";
	public final static String ALPHABETIC  = "alphabetic";
	public final static String IDEOGRAPHIC = "ideographic";
	public final static String BOTTOM      = "bottom";
}
