/*
 * Holds the user-facing text for shape property labels and for warnings about missing fill or
 * stroke styles. GWT.create builds a locale-specific implementation, and each @DefaultMessage is
 * the fallback text.
 */
package org.evdevia.sketch.gwt.shapes.canvas.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ShapeMessages extends Messages {
	/**
	 * Shared instance, built once when the interface is first loaded, through which callers read
	 * every message.
	 */
	public static final ShapeMessages INSTANCE = GWT.create(ShapeMessages.class);

	@DefaultMessage("Arrow-point style")
	public String arrowPointStyle();

	@DefaultMessage("Size")
	public String arrowSize();

	@DefaultMessage("Angle")
	public String angle();

	@DefaultMessage("Keep Aspect Ratio")
	public String keepAspectRatio();

	@DefaultMessage("Image Source")
	public String imageSource();

	@DefaultMessage("Alignment")
	public String textAlignment();

	/**
	 * Each warning comes as a header and body text pair, and the three pairs cover no fill or
	 * stroke, no fill, and no stroke.
	 */
	@DefaultMessage("No Styles Set!")
	public String noFillAndStrokeHeader();

	@DefaultMessage("No Fill-Style Set!")
	public String noFillHeader();

	@DefaultMessage("No Stroke-Style Set!")
	public String noStrokeHeader();

	@DefaultMessage("The fill-style and stroke-style are both not set.")
	public String noFillAndStrokeText();

	@DefaultMessage("The fill-style is not set.")
	public String noFillText();

	@DefaultMessage("The stroke-style is not set.")
	public String noStrokeText();
}
