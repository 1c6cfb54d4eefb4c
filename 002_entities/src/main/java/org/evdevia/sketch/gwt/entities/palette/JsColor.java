package org.evdevia.sketch.gwt.entities.palette;

import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safecss.shared.SafeStylesUtils;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteElement;

public class JsColor extends JsAbstrPaletteElement {
	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.RGBAColor";
	
	protected JsColor() {
	}

	/**
	 * red, green and blue are fractions that getCssColor scales by 255. Unlike the other palette
	 * elements, the name goes into a field called name, not id.
	 */
	public final static native JsColor newInstance(String name, double red, double green, double blue, double alpha) /*-{
		return {
			tp : @org.evdevia.sketch.gwt.entities.palette.JsColor::SHAPE_TYPE,
			name : name,
			red : red,
			green : green,
			blue : blue,
			alpha : alpha
		};
	}-*/;
	
	public final static native void update(JsColor color, double red, double green, double blue, double alpha) /*-{
		color.red = red;
		color.green = green;
		color.blue = blue;
		color.alpha = alpha;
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
		var rs = Math.floor(255.0 * this.red);
		var gs = Math.floor(255.0 * this.green);
		var bs = Math.floor(255.0 * this.blue);
		var alpha = this.alpha;
		
		return "rgba(" + rs + "," + gs + "," + bs + ", "+alpha+")";
	}-*/;
	
	/**
	 * Example: red 1, green 0.5, blue 0, alpha 0.5 gives color:rgba(255,127,0, 0.5); because
	 * floor(127.5) is 127.
	 */
	public final SafeStyles getCssColorSafe() {
		return SafeStylesUtils.fromTrustedString("color:" + getCssColor() + ";");
	}

	public final native double getRed() /*-{ return this.red; }-*/;
	
	public final native double getGreen() /*-{ return this.green; }-*/;
	
	public final native double getBlue() /*-{ return this.blue; }-*/;
	
	public final native double getAlpha() /*-{ return this.alpha; }-*/;
}
