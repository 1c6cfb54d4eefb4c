/*
 * Type for point styles that report their style as a string.
 */
package org.evdevia.sketch.entities.style;

import java.io.Serializable;

public interface IEnumPointStyle extends Serializable {
	public String getStyle();
}
