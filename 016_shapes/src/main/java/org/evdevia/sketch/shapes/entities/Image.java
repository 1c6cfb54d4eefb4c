/*
 * Models an image as a visible shape: a source URL with its MIME type, the corners p1 and p2 of
 * the box it is drawn into, an alpha and an aspect-ratio flag. No field is validated, so url,
 * mimeType and both points may stay null, and alpha may be any double. The copy constructor copies
 * all six fields, and equals and hashCode cover the same six. clone hands each copy to
 * checkForEqualClone before returning it.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * An image loaded from a URL and drawn into the box spanned by p1 and p2. By default it is opaque
 * (alpha 1) and keeps its aspect ratio, the values the XML writer leaves out.
 */
public class Image extends AbstrVisibleShape {
    private static final long serialVersionUID = 7937342012441566208L;

    private Point             p1;
    private Point             p2;
    private String            url;
    private String            mimeType;
    private double            alpha            = 1.0;
    private boolean           keepAspectRatio  = true;

    public Image() {
        super();
    }

    public Image(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). Points are immutable, so the copy shares them.
     */
    protected Image(final Image i) throws CloneNotSupportedException {
        super(i);
        this.p1 = i.p1;
        this.p2 = i.p2;
        // Strings are immutable, so url and mimeType are shared in the same way as the points.
        this.url = i.url;
        this.mimeType = i.mimeType;
        this.alpha = i.alpha;
        this.keepAspectRatio = i.keepAspectRatio;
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

    public String getUrl() {
        return this.url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public double getAlpha() {
        return this.alpha;
    }

    public void setAlpha(final double alpha) {
        this.alpha = alpha;
    }

    public boolean isKeepAspectRatio() {
        return this.keepAspectRatio;
    }

    public void setKeepAspectRatio(final boolean keepAspectRatio) {
        this.keepAspectRatio = keepAspectRatio;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.IMAGE;
    }

    /**
     * Objects.hash boxes alpha and keepAspectRatio. Double.hashCode agrees with the Double.compare
     * test in equals, so two images with equal fields hash alike, even when alpha is NaN.
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode()
                + Objects.hash(this.p1, this.p2, this.url, this.mimeType, this.alpha, this.keepAspectRatio);
    }

    @Override
    public boolean equals(final Object obj) {
        // Double.compare rather than == is used for alpha, so NaN equals NaN and 0.0 differs from
        // -0.0. The cast below runs only after super.equals has accepted obj.
        if (!super.equals(obj)) {
            return false;
        }
        final Image other = (Image) obj;
        return Objects.equals(this.p1, other.p1) && Objects.equals(this.p2, other.p2)
                && Objects.equals(this.url, other.url) && Objects.equals(this.mimeType, other.mimeType)
                && Double.compare(this.alpha, other.alpha) == 0 && this.keepAspectRatio == other.keepAspectRatio;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final Image copy = new Image(this);
        checkForEqualClone(copy);
        return copy;
    }
}
