/*
 * Palette of StrokeStyle entries under the stroke-style-palette tag; each child uses the
 * stroke-style tag's local name.
 */
package org.evdevia.sketch.entities.palette;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class StrokeStylePalette extends AbstrPalette<StrokeStyle> {

    private static final long serialVersionUID = 5083348493694287075L;

    public StrokeStylePalette() {
    }

    protected StrokeStylePalette(StrokeStylePalette p) throws CloneNotSupportedException {
        super(p);
    }

    @Override
    public IEnumTagName getTagName() {
        return BaseTagName.STROKE_STYLE_PALETTE;
    }

    /**
     * Builds the copy through the protected copy constructor, which passes the source palette to
     * the base class and passes on any CloneNotSupportedException from it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new StrokeStylePalette(this);
    }

    @Override
    public String getEnclosedEntityTagName() {
        return BaseTagName.STROKE_STYLE.getLocalName();
    }

}
