/*
 * Holds one line-to step of an SVG path and writes it as an "L x,y" path-data fragment.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.entities.geom.Point;

class LineToCommand implements SvgPathCommand {
    public final Point point;

    public LineToCommand(Point point) {
        this.point = point;
    }

    @Override
    public String getCommand() {
        return "L "+String.valueOf(point.getX())+","+String.valueOf(point.getY());
    }
}
