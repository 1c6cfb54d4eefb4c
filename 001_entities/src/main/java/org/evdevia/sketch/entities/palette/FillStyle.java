/*
 * A palette element that pairs a color, kept by the colored base class, with a fill algorithm;
 * equality, hashing, copying and the text form each combine the base state with that one extra
 * field.
 */
package org.evdevia.sketch.entities.palette;

import org.evdevia.sketch.entities.base.AbstrColoredPaletteElement;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class FillStyle extends AbstrColoredPaletteElement {

    private static final long serialVersionUID = -2083559717085913197L;

    private FillAlgorithm fillAlgorithm;

    public FillStyle() {
    }

    public FillStyle(String id) {
        super(id);
    }

    /**
     * Copies the base state through the parent copy constructor, then takes over the same fill
     * algorithm reference.
     */
    public FillStyle(FillStyle fs) throws CloneNotSupportedException {
        super(fs);
        this.fillAlgorithm = fs.fillAlgorithm;
    }

    public FillAlgorithm getFillAlgorithm() {
        return fillAlgorithm;
    }

    public void setFillAlgorithm(FillAlgorithm fillAlgorithm) {
        this.fillAlgorithm = fillAlgorithm;
    }

    @Override
    public IEnumTagName getTagName() {
        return BaseTagName.FILL_STYLE;
    }

    @Override
    public String toString() {
        // Produces fill(color,algorithm), with a null color or algorithm printed as the word null.
        StringBuffer sb = new StringBuffer();
        sb.append("fill(");
        sb.append(getColor());
        sb.append(",");
        sb.append(fillAlgorithm);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null algorithm contributes 0, matching equals, which treats two null algorithms as
        // equal.
        result = prime * result + ((fillAlgorithm == null) ? 0 : fillAlgorithm.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Exact class match, so a FillStyle never equals an instance of a subclass, even with
        // equal fields.
        if (getClass() != obj.getClass())
            return false;
        FillStyle other = (FillStyle) obj;
        if (fillAlgorithm == null) {
            if (other.fillAlgorithm != null)
                return false;
        } else if (!fillAlgorithm.equals(other.fillAlgorithm))
            return false;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new FillStyle(this);
    }

}
