package org.evdevia.sketch.richtext.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of all text entities that contain other text entities. The content list is created empty
 * and may be changed in place.
 */
public abstract class AbstrTextEntity<T extends ITextEntity> implements Serializable {

	private static final long serialVersionUID = 2607841312745968210L;

	private List<T> content = new ArrayList<T>();

	public AbstrTextEntity() {
		// nothing to do
	}

	/**
	 * Copy constructor used by the subclasses' clone; each child is cloned, so the copy shares
	 * no entity with the source.
	 */
	@SuppressWarnings("unchecked")
	protected AbstrTextEntity(AbstrTextEntity<T> src) throws CloneNotSupportedException {
		if (src.content == null) {
			content = null;
		} else {
			for (T e : src.content) {
				content.add((T) e.clone());
			}
		}
	}

	public List<T> getContent() {
		return content;
	}

	public void setContent(List<T> content) {
		this.content = content;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (content == null ? 0 : content.hashCode());
		return result;
	}

	/**
	 * Entities are equal when they are of the same class and hold equal content in the same order.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final AbstrTextEntity<?> other = (AbstrTextEntity<?>) obj;
		if (content == null) {
			return other.content == null;
		}
		return content.equals(other.content);
	}
}
