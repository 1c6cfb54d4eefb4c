/*
 * Holds the move-to step that starts an SVG subpath and writes it as an "M x,y" path-data
 * fragment.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.entities.geom.Point;

class MoveToCommand implements SvgPathCommand {
    public final Point point;

    public MoveToCommand(Point point) {
        this.point = point;
    }

    @Override
    public String getCommand() {
        return "M "+String.valueOf(point.getX())+","+String.valueOf(point.getY());
    }
}
