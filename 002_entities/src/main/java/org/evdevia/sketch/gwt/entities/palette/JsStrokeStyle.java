package org.evdevia.sketch.gwt.entities.palette;

import org.evdevia.sketch.gwt.entities.base.JsAbstrPaletteElement;

public class JsStrokeStyle extends JsAbstrPaletteElement {
	public final static String SHAPE_TYPE = "org.evdevia.sketch.entities.palette.StrokeStyle";
	
	protected JsStrokeStyle() {
	}
	
	/**
	 * name is stored in the id field. color is kept by reference.
	 */
	public final static native JsStrokeStyle newInstance(String name, JsColor color, double thickness, String dashStyle, double dashLength,
			String joinStyle, double miterLimit, String capStyle) /*-{
			return {
				shapeType: @org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle::SHAPE_TYPE,
				id: name,
				color: color,
				thickness: thickness, 
				dashStyle: dashStyle, 
				dashLength: dashLength,
				joinStyle: joinStyle, 
				miterLimit: miterLimit, 
				capStyle: capStyle
			};
	}-*/;
	
	/**
	 * Overwrites every field except tp and id.
	 */
	public final static native void update(JsStrokeStyle style, JsColor color, double thickness, String dashStyle, double dashLength,
			String joinStyle, double miterLimit, String capStyle) /*-{
			style.color = color;
			style.thickness = thickness;
			style.dashStyle = dashStyle;
			style.dashLength = dashLength;
			style.joinStyle = joinStyle;
			style.miterLimit = miterLimit;
			style.capStyle = capStyle;
	}-*/;
	
	/**
	 * Snapshot with a null id. The color is shared with this style, so later edits to its channels
	 * survive restoreState.
	 */
	public final JsStrokeStyle cloneState() {
		return newInstance(null, getColor(), getThickness(), getDashStyle(), getDashLength(), getJoinStyle(), getMiterLimit(), getCapStyle());
	}
	
	public final void restoreState(JsStrokeStyle other) {
		update(this, other.getColor(), other.getThickness(), other.getDashStyle(), other.getDashLength(), other.getJoinStyle(), other.getMiterLimit(), other.getCapStyle());
	}
	
	public final native JsColor getColor() /*-{ return this.color; }-*/;

	public final native String getCapStyle() /*-{ return this.capStyle; }-*/;

	public final native String getDashStyle() /*-{ return this.dashStyle; }-*/;

	public final native String getJoinStyle() /*-{ return this.joinStyle; }-*/;

	public final native double getDashLength() /*-{ return this.dashLength; }-*/;

	public final native double getMiterLimit() /*-{ return this.miterLimit; }-*/;

	public final native double getThickness() /*-{ return this.thickness; }-*/;
}
