/*
 * Models a rectangle as a visible shape given by two opposite corners, with no check that p1 lies
 * above or to the left of p2. The copy constructor shares both corner points. equals and hashCode
 * extend the inherited ones with the corners in their roles, so swapping p1 and p2 gives a
 * rectangle that is not equal to the first.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * A visible shape spanned by the two opposite corners p1 and p2.
 */
public class Rectangle extends AbstrVisibleShape {
    private static final long serialVersionUID = -3407618845396815806L;

    private Point             p1;
    private Point             p2;

    public Rectangle() {
        super();
    }

    public Rectangle(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). Points are immutable, so the copy shares them.
     */
    protected Rectangle(final Rectangle r) throws CloneNotSupportedException {
        super(r);
        this.p1 = r.p1;
        this.p2 = r.p2;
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
        return VisibleShapeTagName.RECTANGLE;
    }

    /**
     * With both corners null, Objects.hash yields 961, which is 31 squared, and this is added to
     * 31 times the inherited hash.
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(this.p1, this.p2);
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast below runs only after super.equals has accepted obj.
        if (!super.equals(obj)) {
            return false;
        }
        final Rectangle other = (Rectangle) obj;
        return Objects.equals(this.p1, other.p1) && Objects.equals(this.p2, other.p2);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Rectangle copy = new Rectangle(this);
        checkForEqualClone(copy);
        return copy;
    }
}
