/*
 * Models an arrow as a visible shape with two ArrowPoint ends. Unlike the shapes built on plain
 * points, its copy constructor clones each end. An ArrowPoint has setters, so a shared end would
 * let a change to the copy reach the original. equals and hashCode extend the inherited ones with
 * both ends.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * A visible line from p1 to p2 whose ends are arrow points with their own tip style and size.
 */
public class Arrow extends AbstrVisibleShape {
    private static final long serialVersionUID = -1329591016330497286L;

    private ArrowPoint        p1;
    private ArrowPoint        p2;

    public Arrow() {
        super();
    }

    public Arrow(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). Both arrow points are cloned and must be non-null.
     */
    protected Arrow(final Arrow a) throws CloneNotSupportedException {
        super(a);
        this.p1 = (ArrowPoint) a.p1.clone();
        this.p2 = (ArrowPoint) a.p2.clone();
    }

    public ArrowPoint getP1() {
        return this.p1;
    }

    public void setP1(final ArrowPoint p1) {
        this.p1 = p1;
    }

    public ArrowPoint getP2() {
        return this.p2;
    }

    public void setP2(final ArrowPoint p2) {
        this.p2 = p2;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.ARROW;
    }

    @Override
    public int hashCode() {
        // Objects.hash calls ArrowPoint.hashCode on each end, so the point, style and size of both
        // ends feed into the result.
        return 31 * super.hashCode() + Objects.hash(this.p1, this.p2);
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast below runs only after super.equals has accepted obj.
        if (!super.equals(obj)) {
            return false;
        }
        final Arrow other = (Arrow) obj;
        return Objects.equals(this.p1, other.p1) && Objects.equals(this.p2, other.p2);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Arrow copy = new Arrow(this);
        // The copy is passed to the inherited checkForEqualClone before it is returned.
        checkForEqualClone(copy);
        return copy;
    }
}
