/*
 * Builds, when the class is loaded, a fixed set of colors, fill styles, stroke styles and palettes
 * that subclasses reach through protected static fields. The four colors are parsed from CSS color
 * strings and added to one color palette. Each fill and stroke style is then given one of those
 * colors, and the style palettes are filled with overlapping selections of the same style objects.
 * All of this runs once per class load, so every subclass reads the same instances.
 */
package org.evdevia.sketch.test.scenery;

import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;

public class BasicScenerySetup {
    /**
     * Written in CSS rgb()/rgba() syntax; green is the only color with a fractional alpha (0.5),
     * and transparent has alpha 0.
     */
    protected static final RGBAColor transparent = RGBAColor.fromCss("rgba(0,0,0,0)");
    protected static final RGBAColor red = RGBAColor.fromCss("rgb(255,0,0)");
    protected static final RGBAColor green = RGBAColor.fromCss("rgba(0,200,0,0.5)");
    protected static final RGBAColor blue = RGBAColor.fromCss("rgb(0,0,255)");

    /**
     * Gets its instance at declaration, but receives its four colors only when the static block
     * below runs.
     */
    protected static final ColorPalette colorPalette = new ColorPalette();

    protected static final FillStyle fillStyle1;
    protected static final FillStyle fillStyle2;
    protected static final FillStyle fillStyle3;
    protected static final FillStylePalette palette1;
    protected static final FillStylePalette palette2;

    protected static final StrokeStyle strokeStyle1;
    protected static final StrokeStyle strokeStyle2;
    protected static final StrokeStyle strokeStyle3;
    protected static final StrokeStylePalette strokePalette1;
    protected static final StrokeStylePalette strokePalette2;
    protected static final StrokeStylePalette strokePalette3;

    static {
        // Java runs static field initializers and this block in textual order, so the four colors
        // and the color palette already exist when these adds run.
        colorPalette.add(transparent);
        colorPalette.add(red);
        colorPalette.add(green);
        colorPalette.add(blue);

        // fillStyle1 carries the color with alpha 0; fill001 and fill003 use the even-odd rule,
        // fill002 non-zero winding.
        fillStyle1 = new FillStyle("fill001");
        fillStyle1.setColor(transparent);
        fillStyle1.setFillAlgorithm(FillAlgorithm.EVEN_ODD);
        fillStyle2 = new FillStyle("fill002");
        fillStyle2.setColor(red);
        fillStyle2.setFillAlgorithm(FillAlgorithm.NON_ZERO_WINDING);
        fillStyle3 = new FillStyle("fill003");
        fillStyle3.setColor(green);
        fillStyle3.setFillAlgorithm(FillAlgorithm.EVEN_ODD);

        // palette2 holds the same two styles as palette1 plus fillStyle3, so fillStyle1 and
        // fillStyle2 are members of both palettes.
        palette1 = new FillStylePalette();
        palette1.add(fillStyle1);
        palette1.add(fillStyle2);
        palette2 = new FillStylePalette();
        palette2.add(fillStyle1);
        palette2.add(fillStyle2);
        palette2.add(fillStyle3);

        // The three stroke styles share dash length 10, solid dashes and miter limit 5, and differ
        // only in cap, join, color and thickness (1, 3 and 5).
        strokeStyle1 = new StrokeStyle("stroke001");
        strokeStyle1.setCapStyle(LineCapStyle.BUTT);
        strokeStyle1.setColor(red);
        strokeStyle1.setDashLength(10.0);
        strokeStyle1.setDashStyle(LineDashStyle.SOLID);
        strokeStyle1.setJoinStyle(LineJoinStyle.BEVEL);
        strokeStyle1.setMiterLimit(5.0);
        strokeStyle1.setThickness(1.0);

        strokeStyle2 = new StrokeStyle("stroke002");
        strokeStyle2.setCapStyle(LineCapStyle.ROUND);
        strokeStyle2.setColor(green);
        strokeStyle2.setDashLength(10.0);
        strokeStyle2.setDashStyle(LineDashStyle.SOLID);
        strokeStyle2.setJoinStyle(LineJoinStyle.ROUND);
        strokeStyle2.setMiterLimit(5.0);
        strokeStyle2.setThickness(3.0);

        strokeStyle3 = new StrokeStyle("stroke003");
        strokeStyle3.setCapStyle(LineCapStyle.SQUARE);
        strokeStyle3.setColor(blue);
        strokeStyle3.setDashLength(10.0);
        strokeStyle3.setDashStyle(LineDashStyle.SOLID);
        strokeStyle3.setJoinStyle(LineJoinStyle.MITER);
        strokeStyle3.setMiterLimit(5.0);
        strokeStyle3.setThickness(5.0);

        // strokePalette1 holds styles 1 and 2, strokePalette2 holds styles 2 and 3, and
        // strokePalette3 holds all three; style 2 is in every palette.
        strokePalette1 = new StrokeStylePalette();
        strokePalette1.add(strokeStyle1);
        strokePalette1.add(strokeStyle2);
        strokePalette2 = new StrokeStylePalette();
        strokePalette2.add(strokeStyle2);
        strokePalette2.add(strokeStyle3);
        strokePalette3 = new StrokeStylePalette();
        strokePalette3.add(strokeStyle1);
        strokePalette3.add(strokeStyle2);
        strokePalette3.add(strokeStyle3);
    }

}
