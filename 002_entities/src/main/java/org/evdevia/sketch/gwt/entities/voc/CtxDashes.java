/*
 * String values for line dash styles; ALL_STYLES lists all five in the order they are declared.
 */
package org.evdevia.sketch.gwt.entities.voc;

/**
 * The vocabulary for "dashes".
 */
public interface CtxDashes {
	public final static String SOLID = "solid";
	public final static String DASHED = "dashed";
	public final static String DOTTED = "dotted";
	public final static String DASH_DOT = "dash-dot";
	public final static String DASH_DOT_DOT = "dash-dot-dot";
	
	public final static String [] ALL_STYLES = {
		SOLID, DASHED, DOTTED, DASH_DOT, DASH_DOT_DOT	
	}; 
}
