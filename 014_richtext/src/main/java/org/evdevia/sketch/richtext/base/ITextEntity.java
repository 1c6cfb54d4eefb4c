/*
 * Common contract for every rich text entity: each reports its tag name, accepts a visitor, and
 * can be cloned, compared and serialized.
 */
package org.evdevia.sketch.richtext.base;

import java.io.Serializable;

import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

public interface ITextEntity extends Serializable, Cloneable{

	public abstract TagName getTagName();
	
	public abstract void accept(EntityVisitor visitor) throws Exception;

	public abstract Object clone() throws CloneNotSupportedException;
	
	public abstract int hashCode();
	
	public abstract boolean equals(Object obj);
}
