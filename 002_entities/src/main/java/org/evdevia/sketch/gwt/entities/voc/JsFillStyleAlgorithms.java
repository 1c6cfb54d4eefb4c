/*
 * String values naming the even-odd and non-zero winding fill rules.
 */
package org.evdevia.sketch.gwt.entities.voc;

public interface JsFillStyleAlgorithms {
	public final static String EVEN_ODD = "even-odd";
	public final static String NON_ZERO_WINDING = "non-zero-winding";
}
