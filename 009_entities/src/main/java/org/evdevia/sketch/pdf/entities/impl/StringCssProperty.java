package org.evdevia.sketch.pdf.entities.impl;

/**
 * CSS property with a fixed string value, e.g. "fill-rule" with "evenodd".
 */
class StringCssProperty extends CssProperty {
    private final String value;

    public StringCssProperty(String name, String value) {
        super(name);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
