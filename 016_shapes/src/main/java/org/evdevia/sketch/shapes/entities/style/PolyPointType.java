/*
 * Lists the kinds of polyline points, each tied to a lowercase string returned by toString and
 * getStyle and mapped back by getStyleForName.
 */
package org.evdevia.sketch.shapes.entities.style;

import org.evdevia.sketch.entities.style.IEnumPointStyle;

public enum PolyPointType implements IEnumPointStyle {
    END("end"), MID("mid"), MIDC1("midc1"), CLOSE("close"), CONTROL("control");

    private String value;

    private PolyPointType(final String v) {
        this.value = v;
    }

    public String getStyle() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Unlike ArrowStyle, this returns null for an unknown, differently cased or null name, so
     * callers must check the result.
     */
    public static PolyPointType getStyleForName(String type) {
        for (final PolyPointType p : PolyPointType.values()) {
            if (p.toString().equals(type)) {
                return p;
            }
        }
        return null;
    }
}
