/*
 * Holds the result property key shared by display rules, on top of the id kept by AbstrIdEntity.
 * Equality and hashing rely only on that key and on the runtime class.
 */
package org.evdevia.sketch.entities.base;

public abstract class AbstrDisplayRule extends AbstrIdEntity {

	private static final long serialVersionUID = 8027427885323482462L;
	
	private String resultPropertyKey;

	public AbstrDisplayRule() {
		super();
	}

	/**
	 * Copy constructor; takes over the id and resultPropertyKey.
	 */
	public AbstrDisplayRule(AbstrDisplayRule other) {
		super(other);
		this.resultPropertyKey = other.resultPropertyKey;
	}

	public void setResultPropertyKey(String resultPropertyKey) {
		this.resultPropertyKey = resultPropertyKey;
	}

	public String getResultPropertyKey() {
		return resultPropertyKey;
	}

	/**
	 * Hashes only resultPropertyKey and gives 31 when it is null, so rules with different ids but
	 * the same key hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((resultPropertyKey == null) ? 0 : resultPropertyKey.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class must match, so two different subclasses with equal keys are never equal.
		if (getClass() != obj.getClass())
			return false;
		AbstrDisplayRule other = (AbstrDisplayRule) obj;
		if (resultPropertyKey == null) {
			if (other.resultPropertyKey != null)
				return false;
		}
		else if (!resultPropertyKey.equals(other.resultPropertyKey))
			return false;
		return true;
	}
}
