/*
 * Holds the two control points and the end point of one cubic curve segment, set once by the
 * constructor, and turns them into path text each time getCommand is called.
 */
package org.evdevia.sketch.pdf.entities.impl;

import org.evdevia.sketch.entities.geom.Point;

/**
 * SVG path segment for a cubic Bézier curve, rendered as "C x1,y1 x2,y2 x,y".
 */
class CubicBezierCommand implements SvgPathCommand {
    public final Point control1;
    public final Point control2;
    public final Point point;

    public CubicBezierCommand(Point control1, Point control2, Point point) {
        this.control1 = control1;
        this.control2 = control2;
        this.point = point;
    }

    @Override
    public String getCommand() {
        // No start point is written: in SVG path syntax a C segment starts where the previous
        // segment ended. Each coordinate goes through String.valueOf, and pairs are joined by
        // commas and separated by spaces.
        return "C "+String.valueOf(control1.getX())+","+String.valueOf(control1.getY())
                +" "+String.valueOf(control2.getX())+","+String.valueOf(control2.getY())
                +" "+String.valueOf(point.getX())+","+String.valueOf(point.getY());
    }
}
