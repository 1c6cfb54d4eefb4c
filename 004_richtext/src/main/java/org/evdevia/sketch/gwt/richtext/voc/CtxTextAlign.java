package org.evdevia.sketch.gwt.richtext.voc;

/**
 * These strings coincide with the HTML canvas textAlign keywords.
 */
public interface CtxTextAlign {
	public final static String START  = "start";
	public final static String END    = "end";
	public final static String LEFT   = "left";
	public final static String RIGHT  = "right";
	public final static String CENTER = "center";
}
