/*
 * Models a line shape as two endpoint Points, p1 and p2, with accept dispatching to the visitor's
 * Line overload and getTagName reporting LINE. clone runs the copy constructor and passes the copy
 * to checkForEqualClone.
 */
package org.evdevia.sketch.shapes.entities;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

public class Line extends AbstrVisibleShape {
    private static final long serialVersionUID = 8950555691688038437L;

    private Point             p1;
    private Point             p2;

    public Line() {
        super();
    }

    public Line(final String id) {
        super(id);
    }

    /**
     * Clones both endpoints so the copy shares no Point with the source. Unlike Ellipse there is
     * no null check, so both points must be set before cloning.
     */
    protected Line(final Line l) throws CloneNotSupportedException {
        super(l);
        this.p1 = (Point) l.p1.clone();
        this.p2 = (Point) l.p2.clone();
    }

    public Point getP1() {
        return this.p1;
    }

    public void setP1(final Point p1) {
        this.p1 = p1;
    }

    public Point getP2() {
        return this.p2;
    }

    public void setP2(final Point p2) {
        this.p2 = p2;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.LINE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Line copy = new Line(this);
        checkForEqualClone(copy);
        return copy;
    }
}
