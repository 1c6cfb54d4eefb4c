package org.evdevia.sketch.entities.base;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Root of all entities that carry an id. Equality and hash depend on the concrete class and the
 * id; subclasses add their own fields through super.equals and super.hashCode.
 */
public abstract class AbstrIdEntity extends AbstrSerializableEntity {

	private static final long serialVersionUID = -3329017322416431575L;

	private static final Logger log = LoggerFactory.getLogger(AbstrIdEntity.class);

	private String id;

	public AbstrIdEntity() {
	}

	public AbstrIdEntity(String id) {
		this.id = id;
	}

	/**
	 * Copy constructor; takes over the id.
	 */
	protected AbstrIdEntity(AbstrIdEntity other) {
		this.id = other.id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Called by clone() implementations with the fresh copy; a copy that does not equal this
	 * entity is logged as an error.
	 */
	protected void checkForEqualClone(Object clone) {
		if (!equals(clone))
			log.error("Clone of [{}] with id [{}] does not equal the original.", getClass().getName(), id);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstrIdEntity other = (AbstrIdEntity) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		}
		else if (!id.equals(other.id))
			return false;
		return true;
	}
}
