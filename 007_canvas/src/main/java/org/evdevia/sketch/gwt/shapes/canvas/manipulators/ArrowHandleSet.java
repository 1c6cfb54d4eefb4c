package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.LineHandleSet;

/**
 * The {@link ArrowHandleSet} specializes {@link LineHandleSet}. We define
 * arrow-point-style for both ends of the line.
 * 
 */
public class ArrowHandleSet extends LineHandleSet {
	/**
	 * Passed as the arrow point style of the first handle when the factory builds the arrow.
	 */
	private String p1Style;

	/**
	 * Passed as the arrow point style of the second handle.
	 */
	private String p2Style;

	/**
	 * Create the handle-set with default end-point styles.
	 */
	public ArrowHandleSet() {
		// By default the start point has style "none" and the end point has style "single".
		this("none", "single");
	}

	/**
	 * Create the handle-set with information on end-point style.
	 * 
	 * @param p1Style
	 *            Arrow point style for start-point.
	 * @param p2Style
	 *            Arrow point style for end-point.
	 */
	public ArrowHandleSet(String p1Style, String p2Style) {
		this.p1Style = p1Style;
		this.p2Style = p2Style;
	}

	public String getP1Style() {
		return p1Style;
	}

	public void setP1Style(String p1Style) {
		this.p1Style = p1Style;
	}

	public String getP2Style() {
		return p2Style;
	}

	public void setP2Style(String p2Style) {
		this.p2Style = p2Style;
	}
}
