/*
 * Holds one end of an arrow as a point, an arrow style and a tip size, and exposes them through
 * IStyledPoint. Arrow holds two of them and clones them when it is itself cloned. equals and
 * hashCode use exactly the point, the style and the size, and clone copies those three fields into
 * a new instance.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrSerializableEntity;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.IStyledPoint;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * One end of an arrow: its point, the style of its tip and the tip size. The size starts at 7,
 * the size the editor gives new arrows.
 */
public class ArrowPoint extends AbstrSerializableEntity implements IStyledPoint {
    private static final long serialVersionUID = 3417011370426453378L;

    private Point             point;
    private ArrowStyle        style;
    private double            size             = 7.0;

    public ArrowPoint() {
        super();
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
    public ArrowStyle getStyle() {
        return this.style;
    }

    public void setStyle(final ArrowStyle style) {
        this.style = style;
    }

    public double getSize() {
        return this.size;
    }

    public void setSize(final double size) {
        this.size = size;
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.ARROW_POINT;
    }

    @Override
    public int hashCode() {
        // Objects.hash boxes size to a Double, whose hash agrees with the Double.compare test in
        // equals: both tell 0.0 from -0.0 and treat NaN as equal to itself.
        return Objects.hash(this.point, this.style, this.size);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        // The exact-class test keeps a subclass instance from ever equalling an ArrowPoint.
        if (obj == null || this.getClass() != obj.getClass()) {
            return false;
        }
        final ArrowPoint other = (ArrowPoint) obj;
        return Objects.equals(this.point, other.point) && this.style == other.style
                && Double.compare(this.size, other.size) == 0;
    }

    /**
     * Points are immutable, so the copy shares the point.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        final ArrowPoint copy = new ArrowPoint();
        copy.point = this.point;
        copy.style = this.style;
        copy.size = this.size;
        return copy;
    }
}
