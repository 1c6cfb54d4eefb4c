/*
 * Holds the display names of the shape types, looked up through a GWT Messages implementation
 * chosen by locale. The default texts serve when no translation exists.
 */
package org.evdevia.sketch.gwt.shapes.canvas.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

public interface ShapeNameMessages extends Messages {
	public static final ShapeNameMessages INSTANCE = GWT.create(ShapeNameMessages.class);

	@DefaultMessage("Arc")
	public String arc();

	@DefaultMessage("Arrow")
	public String arrow();

	@DefaultMessage("Arrow-point")
	public String arrowPoint();

	@DefaultMessage("Ellipse")
	public String ellipse();

	@DefaultMessage("Image")
	public String image();

	@DefaultMessage("Line")
	public String line();

	/**
	 * The method name nativeVectorImage is shown to users as "Vector image".
	 */
	@DefaultMessage("Vector image")
	public String nativeVectorImage();

	@DefaultMessage("Polyline")
	public String polyLine();

	@DefaultMessage("Polyline-point")
	public String polyPoint();

	@DefaultMessage("Rectangle")
	public String rectangle();

	/**
	 * The method name styledPoint is shown to users as plain "Point".
	 */
	@DefaultMessage("Point")
	public String styledPoint();

	@DefaultMessage("Text")
	public String text();

	@DefaultMessage("Points")
	public String points();
}
