/*
 * Constants for JSON property keys; toString returns the lowercase key, such as "shapeType", for
 * direct use as a key.
 */
package org.evdevia.sketch.richtext.voc;

public enum JSONPropertyKey {
    SHAPE_TYPE("shapeType"),
    CONTENT("content"),
    STYLE("style"),
    TEXT("text");

    private String tagName;

    JSONPropertyKey(String tag) {
        tagName = tag;
    }

    @Override
    public String toString() {
        return tagName;
    }

}
