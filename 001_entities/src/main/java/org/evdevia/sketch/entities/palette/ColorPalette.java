/*
 * Palette of RGBAColor entries, identified by the color-palette tag; cloning builds a new palette
 * from the source through the copy constructor and the base class.
 */
package org.evdevia.sketch.entities.palette;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class ColorPalette extends AbstrPalette<RGBAColor> {

    private static final long serialVersionUID = 3015843428123510310L;

    public ColorPalette() {
    }

    protected ColorPalette(ColorPalette p) throws CloneNotSupportedException {
        super(p);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new ColorPalette(this);
    }

    @Override
    public IEnumTagName getTagName() {
        return BaseTagName.COLOR_PALETTE;
    }

    @Override
    public String getEnclosedEntityTagName() {
        // Names the element tag used for each enclosed entry, taken from the color tag's local
        // name.
        return BaseTagName.COLOR.getLocalName();
    }

}
