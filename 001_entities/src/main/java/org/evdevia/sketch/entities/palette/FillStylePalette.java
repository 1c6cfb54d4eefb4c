/*
 * Palette of FillStyle entries under the fill-style-palette tag, with each child written under the
 * fill-style tag's local name.
 */
package org.evdevia.sketch.entities.palette;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class FillStylePalette extends AbstrPalette<FillStyle> {

    private static final long serialVersionUID = 7050924843799679076L;

    public FillStylePalette() {
    }

    public FillStylePalette(FillStylePalette p) throws CloneNotSupportedException {
        super(p);
    }

    @Override
    public IEnumTagName getTagName() {
        return BaseTagName.FILL_STYLE_PALETTE;
    }

    /**
     * Copies through the public copy constructor, which hands the source palette to the base
     * class.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return new FillStylePalette(this);
    }

    @Override
    public String getEnclosedEntityTagName() {
        return BaseTagName.FILL_STYLE.getLocalName();
    }
}
