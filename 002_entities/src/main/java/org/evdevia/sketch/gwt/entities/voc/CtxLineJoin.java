/*
 * String values for how line joins are drawn; ALL_STYLES lists miter first.
 */
package org.evdevia.sketch.gwt.entities.voc;

public interface CtxLineJoin {
	public final static String ROUND = "round";
	public final static String BEVEL = "bevel";
	public final static String MITER = "miter";
	
	public final static String [] ALL_STYLES = {
		MITER, ROUND, BEVEL
	}; 
}
