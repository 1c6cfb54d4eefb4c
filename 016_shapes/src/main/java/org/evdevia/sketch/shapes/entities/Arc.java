/*
 * Models an arc as a visible shape fixed by three points, none of which is checked for null.
 * accept hands the arc to the matching visit method of a VisibleShapeVisitor, and getTagName ties
 * it to the ARC tag. equals, hashCode and clone extend the inherited versions with the three
 * points, so a copy carries the same points as its source.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * A visible arc through the three points p1, p2 and p3.
 */
public class Arc extends AbstrVisibleShape {
    private static final long serialVersionUID = 2294806120563581871L;

    private Point             p1;
    private Point             p2;
    private Point             p3;

    public Arc() {
        super();
    }

    public Arc(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). Points are immutable, so the copy shares them.
     */
    protected Arc(final Arc a) throws CloneNotSupportedException {
        super(a);
        this.p1 = a.p1;
        this.p2 = a.p2;
        this.p3 = a.p3;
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

    public Point getP3() {
        return this.p3;
    }

    public void setP3(final Point p3) {
        this.p3 = p3;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.ARC;
    }

    /**
     * Mixes the inherited hash with the points' hash. With all three points null, Objects.hash
     * gives 29791, which is 31 cubed, so the result is 31 times the inherited hash plus 29791.
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(this.p1, this.p2, this.p3);
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast below is reached only after super.equals has returned true for obj.
        if (!super.equals(obj)) {
            return false;
        }
        final Arc other = (Arc) obj;
        return Objects.equals(this.p1, other.p1) && Objects.equals(this.p2, other.p2)
                && Objects.equals(this.p3, other.p3);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Arc copy = new Arc(this);
        checkForEqualClone(copy);
        return copy;
    }
}
