/*
 * Models a polyline as a visible shape over an ordered list of PolyPoint entries. The list is
 * created once with the shape, and getPoints returns that list itself, so callers add, remove and
 * reorder points on it directly. The copy constructor fills the copy's own list with a clone of
 * each point, so editing the copy's points leaves the source untouched.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * A visible line through a list of poly points, in list order. The list is never null.
 */
public class Polyline extends AbstrVisibleShape {
    private static final long serialVersionUID = 6063785478960004101L;

    private final List<PolyPoint> points = new ArrayList<PolyPoint>();

    public Polyline() {
        super();
    }

    public Polyline(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). Each poly point is cloned.
     */
    protected Polyline(final Polyline p) throws CloneNotSupportedException {
        super(p);
        for (final PolyPoint pp : p.points) {
            this.points.add((PolyPoint) pp.clone());
        }
    }

    public List<PolyPoint> getPoints() {
        return this.points;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.POLYLINE;
    }

    /**
     * List.hashCode depends on element order, so two polylines with the same points in a different
     * order usually hash differently, in line with the order-sensitive equals.
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode() + this.points.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj) && this.points.equals(((Polyline) obj).points);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Polyline copy = new Polyline(this);
        checkForEqualClone(copy);
        return copy;
    }
}
