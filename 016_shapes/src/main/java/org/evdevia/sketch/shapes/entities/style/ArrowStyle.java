/*
 * Lists the arrow styles, each tied to a lowercase string that toString and getStyle both return
 * and getStyleForName maps back.
 */
package org.evdevia.sketch.shapes.entities.style;

import org.evdevia.sketch.entities.style.IEnumPointStyle;

public enum ArrowStyle implements IEnumPointStyle {
	NONE("none"), SINGLE("single"), DOUBLE("double"), SOLID_FAT("solid-fat"), SOLID_SLIM("solid-slim"), FILLED_FAT("filled-fat"), FILLED_SLIM("filled-slim");

	private String value;

    private ArrowStyle(final String t) {
		value = t;
	}

	public String toString() {
		return value;
	}

    public String getStyle() {
        return value;
    }

    /**
     * Does a case-sensitive linear search that falls back to NONE, so "solid-fat" gives SOLID_FAT
     * while "Solid-Fat", an unknown name or null all give NONE.
     */
    public static ArrowStyle getStyleForName(final String name) {
        for (final ArrowStyle s : values()) {
            if (s.value.equals(name))
                return s;
        }
        return NONE;
    }
}
