/*
 * String values for how line ends are drawn; ALL_STYLES holds all three.
 */
package org.evdevia.sketch.gwt.entities.voc;

public interface CtxLineCap {
	public final static String BUTT   = "butt";
	public final static String ROUND  = "round";
	public final static String SQUARE = "square";
	
	public final static String [] ALL_STYLES = {
		BUTT, ROUND, SQUARE	
	}; 
}
