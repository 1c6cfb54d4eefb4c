/*
 * Adds a default element id to the id-keyed element list it extends. equals and hashCode include
 * that id, so two palettes with equal elements but a different default are unequal.
 */
package org.evdevia.sketch.entities.base;

import org.evdevia.sketch.entities.helpers.EntityHelper;

/**
 * An ordered, id-keyed list of palette elements with an optional default element.
 */
public abstract class AbstrPalette<T extends AbstrPaletteElement> extends AbstrIdEntityList<T> {

	private static final long serialVersionUID = 6016218954946311155L;

	/**
	 * Kept as an id, not an element, and nothing here checks that an element with this id exists.
	 * It may be null.
	 */
	private String defaultElementId;

	public AbstrPalette() {
	}

	/**
	 * Deep copy; every element is cloned.
	 */
	protected AbstrPalette(AbstrPalette<T> palette) throws CloneNotSupportedException {
		super(palette);
		// Strings are immutable, so sharing this reference cannot couple the copy to the source.
		this.defaultElementId = palette.defaultElementId;
	}

	public String getDefaultElementId() {
		return defaultElementId;
	}

	public void setDefaultElementId(String defaultElementId) {
		this.defaultElementId = defaultElementId;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((defaultElementId == null) ? 0 : defaultElementId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		return EntityHelper.areEqual(defaultElementId, ((AbstrPalette<?>) obj).defaultElementId);
	}
}
