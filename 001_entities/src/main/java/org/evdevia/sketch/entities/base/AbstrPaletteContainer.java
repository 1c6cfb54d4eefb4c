/*
 * Holds what drawings and layers offer the shapes inside them: color, fill and stroke palettes, a
 * constraint list, a locale and a time zone. The copy constructor clones each palette and the
 * constraint list for the copy. equals and hashCode take all six members into account on top of
 * the class and id check of AbstrIdEntity.
 */
package org.evdevia.sketch.entities.base;

import java.util.Locale;
import java.util.TimeZone;

import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;

/**
 * Base of drawings and layers: palettes and constraints that the shapes inside refer to by id,
 * plus locale and time zone. Every member may be null.
 */
public abstract class AbstrPaletteContainer extends AbstrIdEntity {

	private static final long serialVersionUID = -5226542938458224164L;

	private ColorPalette colors;
	private FillStylePalette fills;
	private StrokeStylePalette strokes;
	private ConstraintList constraints;
	private Locale locale;
	private TimeZone timeZone;

	public AbstrPaletteContainer() {
	}

	public AbstrPaletteContainer(String id) {
		super(id);
	}

	/**
	 * Deep copy of palettes and constraints; locale and time zone are shared.
	 */
	protected AbstrPaletteContainer(AbstrPaletteContainer other) throws CloneNotSupportedException {
		super(other);
		// Each member is cloned only if present. A null palette or list stays null in the copy
		// rather than becoming an empty one.
		colors = other.colors != null ? (ColorPalette) other.colors.clone() : null;
		fills = other.fills != null ? (FillStylePalette) other.fills.clone() : null;
		strokes = other.strokes != null ? (StrokeStylePalette) other.strokes.clone() : null;
		constraints = other.constraints != null ? (ConstraintList) other.constraints.clone() : null;
		// Locale is immutable, so sharing it cannot leak changes. TimeZone is mutable, so a
		// setRawOffset on one container's zone is also seen by its copies.
		locale = other.locale;
		timeZone = other.timeZone;
	}

	public ColorPalette getColors() {
		return colors;
	}

	public void setColors(ColorPalette colors) {
		this.colors = colors;
	}

	public FillStylePalette getFills() {
		return fills;
	}

	public void setFills(FillStylePalette fills) {
		this.fills = fills;
	}

	public StrokeStylePalette getStrokes() {
		return strokes;
	}

	public void setStrokes(StrokeStylePalette strokes) {
		this.strokes = strokes;
	}

	public ConstraintList getConstraints() {
		return constraints;
	}

	public void setConstraints(ConstraintList constraints) {
		this.constraints = constraints;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Each step multiplies by 31 and adds the member's hash, or 0 for null. The order of these
		// lines therefore fixes the result, and reordering them changes the hash of every
		// container.
		result = prime * result + ((colors == null) ? 0 : colors.hashCode());
		result = prime * result + ((fills == null) ? 0 : fills.hashCode());
		result = prime * result + ((strokes == null) ? 0 : strokes.hashCode());
		result = prime * result + ((constraints == null) ? 0 : constraints.hashCode());
		result = prime * result + ((locale == null) ? 0 : locale.hashCode());
		result = prime * result + ((timeZone == null) ? 0 : timeZone.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// The cast holds because AbstrIdEntity.equals, reached through super.equals, returns false
		// unless both objects have the same concrete class.
		AbstrPaletteContainer other = (AbstrPaletteContainer) obj;
		// The && chain stops at the first member that differs, so the later members are not
		// compared.
		return EntityHelper.areEqual(colors, other.colors) && EntityHelper.areEqual(fills, other.fills)
				&& EntityHelper.areEqual(strokes, other.strokes)
				&& EntityHelper.areEqual(constraints, other.constraints)
				&& EntityHelper.areEqual(locale, other.locale) && EntityHelper.areEqual(timeZone, other.timeZone);
	}
}
