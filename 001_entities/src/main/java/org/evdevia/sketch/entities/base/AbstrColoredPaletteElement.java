/*
 * Gives a palette element one color. The copy constructor hands the copy its own clone of that
 * color, and equals and hashCode add the color to the superclass's checks, so two elements that
 * agree in everything else but their color are unequal.
 */
package org.evdevia.sketch.entities.base;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.palette.RGBAColor;

/**
 * A palette element drawn in a color of the color palette; the formats store the color's id.
 */
public abstract class AbstrColoredPaletteElement extends AbstrPaletteElement {

	private static final long serialVersionUID = -1482265497917102315L;

	private RGBAColor color;

	public AbstrColoredPaletteElement() {
	}

	public AbstrColoredPaletteElement(String id) {
		super(id);
	}

	/**
	 * Copy constructor; the color is cloned.
	 */
	protected AbstrColoredPaletteElement(AbstrColoredPaletteElement element) throws CloneNotSupportedException {
		super(element);
		// A null color stays null. Otherwise the clone keeps a later change to one element's color
		// from reaching the other.
		this.color = element.color != null ? (RGBAColor) element.color.clone() : null;
	}

	public RGBAColor getColor() {
		return color;
	}

	public void setColor(RGBAColor color) {
		this.color = color;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((color == null) ? 0 : color.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// super.equals has already required the same concrete class through AbstrIdEntity.equals,
		// so the cast holds.
		return EntityHelper.areEqual(color, ((AbstrColoredPaletteElement) obj).color);
	}
}
