package org.evdevia.sketch.gwt.entities.palette;

import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteElement;

public class JsColor extends JsAbstrPaletteElement {
	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.RGBAColor";
	
	protected JsColor() {
	}

	/**
	 * red, green and blue are fractions that getCssColor scales by 255. As in the other palette
	 * elements, the name goes into the id field.
	 */
	public final static native JsColor newInstance(String name, double red, double green, double blue, double alpha) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.entities.palette.JsColor::SHAPE_TYPE,
			id : name,
			r : red,
			g : green,
			b : blue,
			a : alpha
		};
	}-*/;
	
	public final static native void update(JsColor color, double red, double green, double blue, double alpha) /*-{
		color.r = red;
		color.g = green;
		color.b = blue;
		color.a = alpha;
	}-*/;
	
	/**
	 * Snapshot with a null name holding only the four channels. restoreState writes them back and
	 * leaves the name alone.
	 */
	public final JsColor cloneState() {
		return newInstance(null, getRed(), getGreen(), getBlue(), getAlpha());
	}
	
	public final void restoreState(JsColor other) {
		update(this, other.getRed(), other.getGreen(), other.getBlue(), other.getAlpha());
	}
	
	/**
	 * @return a css color string of kind rgba(255,128,0, 0.5)
	 */
	public final native String getCssColor() /*-{
		var rs = Math.floor(255.0 * this.r);
		var gs = Math.floor(255.0 * this.g);
		var bs = Math.floor(255.0 * this.b);
		var alpha = this.a;
		
		return "rgba(" + rs + "," + gs + "," + bs + ", "+alpha+")";
	}-*/;
	
	/**
	 * Example: red 1, green 0.5, blue 0, alpha 0.5 gives color:rgba(255,127,0, 0.5); because
	 * floor(127.5) is 127.
	 */
	public final SafeStyles getCssColorSafe() {
		return SafeStylesUtils.fromTrustedString("color:" + getCssColor() + ";");
	}

	public final native double getRed() /*-{ return this.r; }-*/;
	
	public final native double getGreen() /*-{ return this.g; }-*/;
	
	public final native double getBlue() /*-{ return this.b; }-*/;
	
	public final native double getAlpha() /*-{ return this.a; }-*/;
}
