/*
 * Entities that are serializable and report the tag name they use.
 */
package org.evdevia.sketch.entities.base;

import java.io.Serializable;

import org.evdevia.sketch.entities.voc.IEnumTagName;

public interface ISerializableEntity extends Serializable {
	
	public IEnumTagName getTagName();

}
