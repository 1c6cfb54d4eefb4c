/*
 * Root entity type that combines Serializable, Cloneable and a tag name, and forces subclasses to
 * implement clone.
 */
package org.evdevia.sketch.entities.base;

import java.io.Serializable;

public abstract class AbstrSerializableEntity implements Serializable, Cloneable, ISerializableEntity {
	
	private static final long serialVersionUID = 4282903839759094039L;

	@Override
	public abstract Object clone() throws CloneNotSupportedException;
}
