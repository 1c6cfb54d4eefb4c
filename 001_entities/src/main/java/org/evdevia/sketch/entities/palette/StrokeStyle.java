/*
 * A colored palette element describing how a line is drawn: thickness, join, cap, miter limit,
 * dash style and dash length, on top of the color kept by the base class. The copy constructor,
 * equals, hashCode and toString each cover all six fields plus the base state, so a new field has
 * to be added to all four to keep copies equal to their source and equal styles hashing alike.
 * PaletteExtractor relies on these equals and hashCode methods when it merges identical strokes.
 */
package org.evdevia.sketch.entities.palette;

import org.evdevia.sketch.entities.base.AbstrColoredPaletteElement;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class StrokeStyle extends AbstrColoredPaletteElement {

    private static final long serialVersionUID = -3155422941916006928L;

    /**
     * Line width as a double; the default constructor leaves it and the other numeric fields at 0.
     */
    private double thickness;

    private LineJoinStyle joinStyle;

    private LineCapStyle capStyle;

    private double miterLimit;

    private LineDashStyle dashStyle;

    private double dashLength;

    public StrokeStyle() {
    }

    public StrokeStyle(String id) {
        super(id);
    }

    /**
     * Copies the six stroke fields after the base copy; the join, cap and dash style references
     * are shared with the source, not copied.
     */
    public StrokeStyle(StrokeStyle style) throws CloneNotSupportedException {
        super(style);
        this.thickness = style.thickness;
        this.joinStyle = style.joinStyle;
        this.capStyle = style.capStyle;
        this.miterLimit = style.miterLimit;
        this.dashStyle = style.dashStyle;
        this.dashLength = style.dashLength;
    }

    public double getThickness() {
        return thickness;
    }

    public void setThickness(double thickness) {
        this.thickness = thickness;
    }

    public LineJoinStyle getJoinStyle() {
        return joinStyle;
    }

    public void setJoinStyle(LineJoinStyle joinStyle) {
        this.joinStyle = joinStyle;
    }

    public LineCapStyle getCapStyle() {
        return capStyle;
    }

    public void setCapStyle(LineCapStyle capStyle) {
        this.capStyle = capStyle;
    }

    public double getMiterLimit() {
        return miterLimit;
    }

    public void setMiterLimit(double miterLimit) {
        this.miterLimit = miterLimit;
    }

    public LineDashStyle getDashStyle() {
        return dashStyle;
    }

    public void setDashStyle(LineDashStyle dashStyle) {
        this.dashStyle = dashStyle;
    }

    public double getDashLength() {
        return dashLength;
    }

    public void setDashLength(double dashLength) {
        this.dashLength = dashLength;
    }

    @Override
    public IEnumTagName getTagName() {
        return BaseTagName.STROKE_STYLE;
    }

    @Override
    public String toString() {
        // Order is color, thickness, dash style, dash length, cap, join, miter limit, which
        // differs from declaration order; null fields print as null.
        StringBuilder sb = new StringBuilder();
        sb.append("stroke(");
        sb.append(getColor());
        sb.append(",");
        sb.append(thickness);
        sb.append(",");
        sb.append(dashStyle);
        sb.append(",");
        sb.append(dashLength);
        sb.append(",");
        sb.append(capStyle);
        sb.append(",");
        sb.append(joinStyle);
        sb.append(",");
        sb.append(miterLimit);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((capStyle == null) ? 0 : capStyle.hashCode());
        // Doubles are folded by XOR of the high and low halves of their bit patterns, the same
        // bits equals compares, so values equal there hash alike.
        long temp = Double.doubleToLongBits(dashLength);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((dashStyle == null) ? 0 : dashStyle.hashCode());
        result = prime * result + ((joinStyle == null) ? 0 : joinStyle.hashCode());
        temp = Double.doubleToLongBits(miterLimit);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(thickness);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        StrokeStyle other = (StrokeStyle) obj;
        // A null style field is equal only to null.
        if (capStyle == null) {
            if (other.capStyle != null)
                return false;
        } else if (!capStyle.equals(other.capStyle))
            return false;
        // Comparing bit patterns rather than with == makes 0.0 and -0.0 differ and lets NaN equal
        // NaN, consistent with hashCode.
        if (Double.doubleToLongBits(dashLength) != Double.doubleToLongBits(other.dashLength))
            return false;
        if (dashStyle == null) {
            if (other.dashStyle != null)
                return false;
        } else if (!dashStyle.equals(other.dashStyle))
            return false;
        if (joinStyle == null) {
            if (other.joinStyle != null)
                return false;
        } else if (!joinStyle.equals(other.joinStyle))
            return false;
        if (Double.doubleToLongBits(miterLimit) != Double.doubleToLongBits(other.miterLimit))
            return false;
        if (Double.doubleToLongBits(thickness) != Double.doubleToLongBits(other.thickness))
            return false;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new StrokeStyle(this);
    }

}
