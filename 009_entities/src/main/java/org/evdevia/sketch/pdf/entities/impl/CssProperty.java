/*
 * Holds a named CSS property whose value subclasses compute. getPoperty renders "name:value;", and
 * formatStyle joins these with no separator into one style string.
 */
package org.evdevia.sketch.pdf.entities.impl;

import java.util.Collection;
import java.util.stream.Collectors;

abstract class CssProperty {
    public final String name;
    
    public CssProperty(String name) {
        this.name = name;
    }
    
    public abstract String getValue();
    
    public String getPoperty() {
        return name + ":" + getValue()+";";
    }
    
    public static String formatStyle(Collection<CssProperty> properties) {
        return properties.stream().map(CssProperty::getPoperty).collect(Collectors.joining());
    }
}
