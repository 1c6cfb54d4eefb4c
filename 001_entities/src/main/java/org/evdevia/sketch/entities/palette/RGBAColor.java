/*
 * A palette color with red, green, blue and alpha stored as doubles, set field by field or parsed
 * from CSS-style text by fromCss, which also derives an id starting with col_ from the hex digits
 * plus an alpha byte. Equal colors written in hex or rgb form therefore get the same id, which
 * palettes use for lookup. Equality and hashing compare the four components by bit pattern on top
 * of the base class state.
 */
package org.evdevia.sketch.entities.palette;

import java.util.Locale;

import org.evdevia.sketch.entities.base.AbstrPaletteElement;
import org.evdevia.sketch.entities.style.CssColorName;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class RGBAColor extends AbstrPaletteElement {

    private static final long serialVersionUID = -2466578676444302053L;

    /** Red component of color ranging from 0. to 1. */
    private double red;
    /** Green component of color ranging from 0. to 1. */
    private double green;
    /** Blue component of color ranging from 0. to 1. */
    private double blue;
    /** Alpha component of color ranging from 0. (full transparency) to 1. (no transparency) */
    private double alpha;

    public RGBAColor() {
        super();
    }

    public RGBAColor(String id) {
        super(id);
    }

    protected RGBAColor(RGBAColor rgba) throws CloneNotSupportedException {
        super(rgba);
        red = rgba.red;
        green = rgba.green;
        blue = rgba.blue;
        alpha = rgba.alpha;
    }

    /**
     * Creates a Color Instance from the given cssColor String
     * 
     * The following formats are supported:<br>
     * <ul>
     * <li>#RRGGBB hexstring representation</li>
     * <li>rgb(R,G,B)</li>
     * <li>rgba(R,G,B,A)</li>
     * <li>Plain name String of an {@link CssColorName}</li>
     * </ul>
     * 
     * 
     * @param cssColor
     *            the colorstring to parse
     * @return Returns a valid RGBAColor
     * @throws IllegalArgumentException
     *             An Exception is thrown, if an no color can be isolated from the given String.
     */
    public static RGBAColor fromCss(String cssColor) {

        // Null input yields a color with all four components at 0, so alpha 0 means fully
        // transparent; the id is whatever the no-argument constructor leaves.
        if (cssColor == null)
            return new RGBAColor();

        RGBAColor col = new RGBAColor();

        // Hex form: setFromHexString reads the six digits after #, and the id appends ff as full
        // alpha; for example #FF8000 gives red 1.0, green 128/255, blue 0 and id col_ff8000ff.
        if (cssColor.startsWith("#")) {
            setFromHexString(col, cssColor);
            col.setId("col_" + cssColor.substring(1).toLowerCase(Locale.US) + "ff");

        } else if (cssColor.startsWith("rgb(")) {
            // Strips rgb( and the final character, then splits on commas without trimming, so a
            // component such as " 128" makes Integer.valueOf throw NumberFormatException.
            String[] cols = cssColor.substring(4, cssColor.length() - 1).split(",");
            int r = Integer.valueOf(cols[0]);
            int g = Integer.valueOf(cols[1]);
            int b = Integer.valueOf(cols[2]);

            col.setRed(r / 255d);
            col.setGreen(g / 255d);
            col.setBlue(b / 255d);
            col.setAlpha((double) 1);
            // rgb(255,128,0) yields col_ff8000ff, the same id as #ff8000, since %02x prints each
            // integer as two lowercase hex digits.
            col.setId(String.format(Locale.US, "col_%02x%02x%02xff", r, g, b));

        } else if (cssColor.startsWith("rgba(")) {
            String[] cols = cssColor.substring(5, cssColor.length() - 1).split(",");

            int r = Integer.valueOf(cols[0]);
            int g = Integer.valueOf(cols[1]);
            int b = Integer.valueOf(cols[2]);
            double a = Double.valueOf(cols[3]);
            col.setRed(r / 255d);
            col.setGreen(g / 255d);
            col.setBlue(b / 255d);
            col.setAlpha(a);
            // Alpha is read as a fraction and rounded half to even by Math.rint for the id:
            // rgba(255,128,0,0.5) gives 127.5, rounded to 128, id col_ff800080.
            col.setId(String.format(Locale.US, "col_%02x%02x%02x%02x", r, g, b, (int) Math.rint(255d * a)));

        } else {
            CssColorName value;
            try {
                // Constant names are matched in lowercase using the default locale; an unknown
                // name becomes the documented IllegalArgumentException.
                value = CssColorName.valueOf(cssColor.toLowerCase());
            } catch (IllegalArgumentException e) {
                value = null;
            }

            if (value == null)
                throw new IllegalArgumentException("Can not parse String " + cssColor + " to valid RGBAColor");

            // The constant's toString must give one prefix character followed by six hex digits,
            // the form setFromHexString parses.
            setFromHexString(col, value.toString());
            col.setId("col_" + value.toString().substring(1).toLowerCase(Locale.US) + "ff");
        }

        return col;

    }

    /**
     * Parses characters 1 to 6 as three two-digit hex bytes scaled by 1/255 and always sets alpha
     * to 1; the first character is skipped unchecked and a string shorter than seven characters
     * throws StringIndexOutOfBoundsException.
     */
    public static void setFromHexString(RGBAColor col, String hex) {

        int r = Integer.parseInt(hex.substring(1, 3), 16);
        int g = Integer.parseInt(hex.substring(3, 5), 16);
        int b = Integer.parseInt(hex.substring(5, 7), 16);
        col.setRed(r / 255d);
        col.setGreen(g / 255d);
        col.setBlue(b / 255d);
        col.setAlpha((double) 1);

    }

    public double getRed() {
        return red;
    }

    public void setRed(double red) {
        this.red = red;
    }

    public double getGreen() {
        return green;
    }

    public void setGreen(double green) {
        this.green = green;
    }

    public double getBlue() {
        return blue;
    }

    public void setBlue(double blue) {
        this.blue = blue;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    @Override
    public IEnumTagName getTagName() {
        return BaseTagName.COLOR;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Each double is folded by XOR of its upper and lower 32 bits, so hashing agrees with the
        // bit-pattern comparison in equals.
        long temp = Double.doubleToLongBits(alpha);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(blue);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(green);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(red);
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
        RGBAColor other = (RGBAColor) obj;
        // Bit-pattern comparison makes NaN equal NaN and 0.0 differ from -0.0.
        if (Double.doubleToLongBits(alpha) != Double.doubleToLongBits(other.alpha))
            return false;
        if (Double.doubleToLongBits(blue) != Double.doubleToLongBits(other.blue))
            return false;
        if (Double.doubleToLongBits(green) != Double.doubleToLongBits(other.green))
            return false;
        if (Double.doubleToLongBits(red) != Double.doubleToLongBits(other.red))
            return false;
        return true;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return new RGBAColor(this);
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        // Components are scaled back to 0 to 255 with a truncating cast and alpha printed as a
        // double, so red 1.0, green 0.5, blue 0, alpha 1.0 prints rgba(255,127,0,1.0).
        buf.append("rgba(").append((int) (red * 255)).append(",").append((int) (green * 255)).append(",")
                        .append((int) (blue * 255)).append(",").append(alpha).append(")");
        return buf.toString();
    }

}
