/*
 * Formats a TransformationMatrix as SVG matrix(...) text, writing mxx, mxy, myx, myy, dx, dy in
 * that order, separated by commas.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.entities.geom.TransformationMatrix;

class CssTransformFormatter {
    public static String formatMatrix(TransformationMatrix matrix) {
        return "matrix(" + matrix.getMxx() + "," + matrix.getMxy() + "," + matrix.getMyx() + "," + matrix.getMyy() + "," + matrix.getDx()
                + "," + matrix.getDy() + ")";
    }
}
