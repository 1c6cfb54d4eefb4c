/*
 * Models an ellipse shape as a nullable center Point plus four double values mxx, mxy, myx and
 * myy, all reachable through plain getters and setters. A visitor reaches it through accept, which
 * calls the Ellipse overload of visit, and getTagName reports ELLIPSE. equals and hashCode both
 * start from the base class result and then cover the same five fields in the same way, which
 * keeps the two in step. clone goes through the protected copy constructor, which gives the copy
 * its own center, and passes the result to checkForEqualClone before returning it.
 */
package org.evdevia.sketch.shapes.entities;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

public class Ellipse extends AbstrVisibleShape {
    private static final long serialVersionUID = 5500555086516054944L;

    /**
     * May stay null: the copy constructor, equals and hashCode each treat a null center as a value
     * of its own instead of failing.
     */
    private Point             center;
    private double            mxx;
    private double            mxy;
    private double            myx;
    private double            myy;

    public Ellipse() {
        super();
    }

    public Ellipse(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). The center is cloned, so the copy never shares a Point
     * with the source. A null center is copied as null.
     */
    protected Ellipse(final Ellipse e) throws CloneNotSupportedException {
        super(e);
        this.center = e.center == null ? null : (Point) e.center.clone();
        this.mxx = e.mxx;
        this.mxy = e.mxy;
        this.myx = e.myx;
        this.myy = e.myy;
    }

    public Point getCenter() {
        return this.center;
    }

    public void setCenter(final Point center) {
        this.center = center;
    }

    public double getMxx() {
        return this.mxx;
    }

    public void setMxx(final double mxx) {
        this.mxx = mxx;
    }

    public double getMxy() {
        return this.mxy;
    }

    public void setMxy(final double mxy) {
        this.mxy = mxy;
    }

    public double getMyx() {
        return this.myx;
    }

    public void setMyx(final double myx) {
        this.myx = myx;
    }

    public double getMyy() {
        return this.myy;
    }

    public void setMyy(final double myy) {
        this.myy = myy;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.ELLIPSE;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Seeds with the base class hash, then folds in each field with multiplier 31. Each double
        // becomes its raw 64-bit pattern with the upper 32 bits xored into the lower; for example,
        // 1.0 gives 0x3FF00000 ^ 0x00000000 = 0x3FF00000.
        int result = super.hashCode();
        result = prime * result + (this.center == null ? 0 : this.center.hashCode());
        long temp;
        temp = Double.doubleToLongBits(this.mxx);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.mxy);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.myx);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.myy);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // Uses an exact class match rather than instanceof, so an Ellipse never equals an instance
        // of a subclass, even with the same field values.
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Ellipse other = (Ellipse) obj;
        if (this.center == null) {
            if (other.center != null) {
                return false;
            }
        } else if (!this.center.equals(other.center)) {
            return false;
        }
        // Comparing bit patterns keeps equals in line with hashCode: NaN equals NaN here, while
        // 0.0 and -0.0 count as different.
        if (Double.doubleToLongBits(this.mxx) != Double.doubleToLongBits(other.mxx)) {
            return false;
        }
        if (Double.doubleToLongBits(this.mxy) != Double.doubleToLongBits(other.mxy)) {
            return false;
        }
        if (Double.doubleToLongBits(this.myx) != Double.doubleToLongBits(other.myx)) {
            return false;
        }
        if (Double.doubleToLongBits(this.myy) != Double.doubleToLongBits(other.myy)) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Ellipse copy = new Ellipse(this);
        checkForEqualClone(copy);
        return copy;
    }

}
