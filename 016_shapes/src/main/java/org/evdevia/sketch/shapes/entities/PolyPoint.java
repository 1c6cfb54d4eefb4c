/*
 * Holds one point of a polyline together with a PolyPointType that tells how the line runs through
 * it, and exposes both through IStyledPoint. Polyline keeps a list of these and clones each one
 * when it is cloned. equals and hashCode use only the point and the type, and clone builds a new
 * instance through the two-argument constructor.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.IStyledPoint;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * One point of a polyline with its type, which says how the line runs through it.
 */
public class PolyPoint extends AbstrSerializableEntity implements IStyledPoint {
    private static final long serialVersionUID = -4514829520867453330L;

    private Point             point;
    private PolyPointType     style;

    public PolyPoint() {
        super();
    }

    /**
     * Neither argument is checked, so a poly point may hold a null point or a null type.
     */
    public PolyPoint(final Point point, final PolyPointType style) {
        super();
        this.point = point;
        this.style = style;
    }

    @Override
    public Point getPoint() {
        return this.point;
    }

    @Override
    public void setPoint(final Point point) {
        this.point = point;
    }

    @Override
    public PolyPointType getStyle() {
        return this.style;
    }

    public void setStyle(final PolyPointType style) {
        this.style = style;
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.POLYPOINT;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.point, this.style);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || this.getClass() != obj.getClass()) {
            // The exact-class test makes a subclass instance unequal to a PolyPoint even when both
            // fields match.
            return false;
        }
        final PolyPoint other = (PolyPoint) obj;
        return Objects.equals(this.point, other.point) && this.style == other.style;
    }

    /**
     * Points are immutable, so the copy shares the point.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new PolyPoint(this.point, this.style);
    }
}
