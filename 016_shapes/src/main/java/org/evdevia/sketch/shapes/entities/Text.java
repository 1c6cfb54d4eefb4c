/*
 * Models a text shape: a rich text entity drawn at a point with alignment, angle, line skip, font
 * size, color, background alpha and font. Unlike Ellipse and Line, it extends AbstrShape and takes
 * an ExtensibleShapeVisitor, from which accept pulls out a VisibleShapeVisitor extension before
 * dispatching. equals and hashCode cover all nine fields on top of the base class result. clone
 * runs the copy constructor and then checkForEqualClone.
 */
package org.evdevia.sketch.shapes.entities;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

public class Text extends AbstrShape {
    private static final long  serialVersionUID = -1898925094204877966L;

    private ITextEntity        text;
    private Point              point;
    private Alignment          alignment;
    private double             angle;
    private double             lineSkip;
    private double             fontSize;
    private RGBAColor          color;
    private double             backgroundAlpha;
    private Font               font;

    public Text() {
        super();
    }

    public Text(final String id) {
        super(id);
    }

    /**
     * Clones color, point and text so the copy has its own objects, but shares alignment and font
     * by reference. Color, point and text must all be non-null, or the copy throws
     * NullPointerException.
     */
    protected Text(final Text t) throws CloneNotSupportedException {
        super(t);
        this.alignment = t.alignment;
        this.angle = t.angle;
        this.backgroundAlpha = t.backgroundAlpha;
        this.color = (RGBAColor) t.color.clone();
        this.font = t.font;
        this.fontSize = t.fontSize;
        this.lineSkip = t.lineSkip;
        this.point = (Point) t.point.clone();
        this.text = (ITextEntity) t.text.clone();
    }

    public ITextEntity getText() {
        return this.text;
    }

    public void setText(final ITextEntity text) {
        this.text = text;
    }

    public Point getPoint() {
        return this.point;
    }

    public void setPoint(final Point point) {
        this.point = point;
    }

    public Alignment getAlignment() {
        return this.alignment;
    }

    public void setAlignment(final Alignment alignment) {
        this.alignment = alignment;
    }

    public double getAngle() {
        return this.angle;
    }

    public void setAngle(final double angle) {
        this.angle = angle;
    }

    public double getLineSkip() {
        return this.lineSkip;
    }

    public void setLineSkip(final double lineSkip) {
        this.lineSkip = lineSkip;
    }

    public double getFontSize() {
        return this.fontSize;
    }

    public void setFontSize(final double fontSize) {
        this.fontSize = fontSize;
    }

    public RGBAColor getColor() {
        return this.color;
    }

    public void setColor(final RGBAColor color) {
        this.color = color;
    }

    public double getBackgroundAlpha() {
        return this.backgroundAlpha;
    }

    public void setBackgroundAlpha(final double backgroundAlpha) {
        this.backgroundAlpha = backgroundAlpha;
    }

    public Font getFont() {
        return this.font;
    }

    public void setFont(final Font font) {
        this.font = font;
    }

    /**
     * Dispatches only if the visitor offers a VisibleShapeVisitor extension. When getExtension
     * returns null, the text is skipped silently instead of failing.
     */
    public void accept(final ExtensibleShapeVisitor visitor) throws Exception {
        final VisibleShapeVisitor shapeVisitor = visitor.getExtension(VisibleShapeVisitor.class);
        if (shapeVisitor != null) {
            shapeVisitor.visit(this);
        }
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.TEXT;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Covers the same fields as equals: reference fields hash to 0 when null, and doubles fold
        // their 64-bit pattern into 32 bits.
        int result = super.hashCode();
        result = prime * result + (this.alignment == null ? 0 : this.alignment.hashCode());
        long temp;
        temp = Double.doubleToLongBits(this.angle);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.backgroundAlpha);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (this.color == null ? 0 : this.color.hashCode());
        result = prime * result + (this.font == null ? 0 : this.font.hashCode());
        temp = Double.doubleToLongBits(this.fontSize);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(this.lineSkip);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (this.point == null ? 0 : this.point.hashCode());
        result = prime * result + (this.text == null ? 0 : this.text.hashCode());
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
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        final Text other = (Text) obj;
        // Alignment is compared by reference identity rather than equals. Identical references
        // hash alike, so this stays consistent with hashCode.
        if (this.alignment != other.alignment) {
            return false;
        }
        // Every double field is compared by bit pattern: NaN matches NaN, but 0.0 and -0.0 differ,
        // matching what hashCode sees.
        if (Double.doubleToLongBits(this.angle) != Double.doubleToLongBits(other.angle)) {
            return false;
        }
        if (Double.doubleToLongBits(this.backgroundAlpha) != Double.doubleToLongBits(other.backgroundAlpha)) {
            return false;
        }
        if (this.color == null) {
            if (other.color != null) {
                return false;
            }
        } else if (!this.color.equals(other.color)) {
            return false;
        }
        // Font also uses identity, so two distinct Font objects with the same content make the
        // texts unequal. The copy constructor avoids this by sharing the same Font.
        if (this.font != other.font) {
            return false;
        }
        if (Double.doubleToLongBits(this.fontSize) != Double.doubleToLongBits(other.fontSize)) {
            return false;
        }
        if (Double.doubleToLongBits(this.lineSkip) != Double.doubleToLongBits(other.lineSkip)) {
            return false;
        }
        if (this.point == null) {
            if (other.point != null) {
                return false;
            }
        } else if (!this.point.equals(other.point)) {
            return false;
        }
        if (this.text == null) {
            if (other.text != null) {
                return false;
            }
        } else if (!this.text.equals(other.text)) {
            return false;
        }
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy constructor builds the copy field by field, then the copy is passed to
        // checkForEqualClone before being returned.
        final Text copy = new Text(this);
        checkForEqualClone(copy);
        return copy;
    }

}
