/*
 * Models a single point drawn with a PointSymbol as a visible shape. It also exposes the point
 * through IStyledPoint, as arrow ends and polyline points do. It holds the point, the symbol and
 * the symbol size. The copy constructor copies all three, and equals and hashCode extend the
 * inherited ones with the same three, so a clone compares equal to its source.
 */
package org.evdevia.sketch.shapes.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.evdevia.sketch.shapes.base.IStyledPoint;
import org.evdevia.sketch.shapes.visitors.VisibleShapeVisitor;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;

/**
 * A point marked by a symbol. The symbol size starts at 6, the size the editor gives new styled
 * points; readers keep it when the input has none.
 */
public class StyledPoint extends AbstrVisibleShape implements IStyledPoint {
    private static final long serialVersionUID = -6180873622505838045L;

    private Point             point;
    private PointSymbol       style;
    private double            symbolSize       = 6.0;

    public StyledPoint() {
        super();
    }

    public StyledPoint(final String id) {
        super(id);
    }

    /**
     * Copy constructor used by clone(). Points are immutable, so the copy shares it.
     */
    protected StyledPoint(final StyledPoint p) throws CloneNotSupportedException {
        super(p);
        this.point = p.point;
        this.style = p.style;
        // Copying symbolSize keeps a size set after construction instead of falling back to the
        // 6.0 initializer.
        this.symbolSize = p.symbolSize;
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
    public PointSymbol getStyle() {
        return this.style;
    }

    public void setStyle(final PointSymbol style) {
        this.style = style;
    }

    public double getSymbolSize() {
        return this.symbolSize;
    }

    public void setSymbolSize(final double symbolSize) {
        this.symbolSize = symbolSize;
    }

    @Override
    public void accept(final VisibleShapeVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public VisibleShapeTagName getTagName() {
        return VisibleShapeTagName.STYLED_POINT;
    }

    /**
     * Objects.hash boxes symbolSize to a Double, whose hash agrees with the Double.compare test in
     * equals, which tells 0.0 from -0.0 and counts NaN as equal to NaN.
     */
    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(this.point, this.style, this.symbolSize);
    }

    @Override
    public boolean equals(final Object obj) {
        // The cast below runs only after super.equals has accepted obj.
        if (!super.equals(obj)) {
            return false;
        }
        final StyledPoint other = (StyledPoint) obj;
        return Objects.equals(this.point, other.point) && this.style == other.style
                && Double.compare(this.symbolSize, other.symbolSize) == 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        final StyledPoint copy = new StyledPoint(this);
        checkForEqualClone(copy);
        return copy;
    }
}
