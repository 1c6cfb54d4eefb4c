/*
 * Overlay that stores a locale string and four collections on one JS object: the color, fill-style
 * and stroke-style palettes and the constraint list. Each is kept under its own property and is
 * read or replaced as a whole. The getters return whatever the property holds, with no undefined
 * check like the one in the list overlays' getPalette.
 */
package org.evdevia.sketch.gwt.entities.base;

import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.entities.palette.JsConstraintList;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;

public class JsAbstrPaletteContainer extends JsAbstrIdEntity {
	protected JsAbstrPaletteContainer() {
	}

	public final native String getLocale() /*-{
											return this.locale;
											}-*/;

	public final native void setLocale(String locale) /*-{
														this.locale = locale;
														}-*/;

	/**
	 * The palette comes back as the same JS object the container holds, so changes made through it
	 * are seen by anyone reading this container.
	 */
	public final native JsColorPalette getColors() /*-{
													return this.colors;
													}-*/;

	public final native void setColors(JsColorPalette colors) /*-{
																this.colors = colors;
																}-*/;

	public final native JsFillStylePalette getFills() /*-{
														return this.fills;
														}-*/;

	public final native void setFills(JsFillStylePalette fills) /*-{
																this.fills = fills;
																}-*/;

	public final native JsStrokeStylePalette getStrokes() /*-{
															return this.strokes;
															}-*/;

	public final native void setStrokes(JsStrokeStylePalette strokes) /*-{
																		this.strokes = strokes;
																		}-*/;

	/**
	 * The list object itself stores its elements under its own constraints property, which is
	 * separate from this container's constraints property.
	 */
	public final native JsConstraintList getConstraints() /*-{
															return this.constraints;
															}-*/;
	
	public final native void setConstraints(JsConstraintList constraints) /*-{
		this.constraints = constraints;
																		}-*/;


}
