/*
 * Text alignment values written as vertical-horizontal pairs. ALL_STYLES lists the nine values by
 * row, bottom first, then center, then top, and each row from left to right, which is the reverse
 * of the row order of the declarations.
 */
package org.evdevia.sketch.gwt.entities.voc;

public interface CtxTextAlign {
	public final static String TOP_LEFT = "top-left";
	public final static String TOP_CENTER = "top-center";
	public final static String TOP_RIGHT = "top-right";
	public final static String CENTER_LEFT = "center-left";
	public final static String CENTER_CENTER = "center-center";
	public final static String CENTER_RIGHT = "center-right";
	public final static String BOTTOM_LEFT = "bottom-left";
	public final static String BOTTOM_CENTER = "bottom-center";
	public final static String BOTTOM_RIGHT = "bottom-right";
	
	public final static String[] ALL_STYLES = { BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT, CENTER_LEFT, CENTER_CENTER,
			CENTER_RIGHT, TOP_LEFT,
			TOP_CENTER, TOP_RIGHT
	};
}
