/*
 * Declares the texts shown for entity properties, editor buttons and yes/no values. Each method
 * returns its localized text, and the DefaultMessage is used when no translation supplies one.
 */
package org.evdevia.sketch.gwt.entities.canvas.i18n;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.Messages;

/**
 * Labels of the entity properties in editors and trees. GWT.create supplies the implementation
 * behind INSTANCE.
 */
public interface EntitiesMessages extends Messages {
	/**
	 * GWT.create runs once, when the interface is initialised, so every caller shares this one
	 * generated instance.
	 */
	public static final EntitiesMessages INSTANCE = GWT.create(EntitiesMessages.class);

	@DefaultMessage("Alignment")
	public String alignment();

	@DefaultMessage("Alpha")
	public String alpha();

	@DefaultMessage("Angle")
	public String angle();

	@DefaultMessage("Background color")
	public String backgroundColor();

	@DefaultMessage("Close line")
	public String closeLine();

	@DefaultMessage("Color")
	public String color();

	@DefaultMessage("Distance")
	public String distance();

	@DefaultMessage("End point")
	public String endPoint();

	@DefaultMessage("Fill style")
	public String fillStyle();

	@DefaultMessage("Font")
	public String font();

	@DefaultMessage("Font size")
	public String fontsize();

	@DefaultMessage("Label")
	public String label();

	@DefaultMessage("Line skip")
	public String lineskip();

	@DefaultMessage("Max")
	public String max();

	@DefaultMessage("Min")
	public String min();

	/**
	 * The four matrix entry labels default to their own names.
	 */
	@DefaultMessage("mxx")
	public String mxx();

	@DefaultMessage("mxy")
	public String mxy();

	@DefaultMessage("myx")
	public String myx();

	@DefaultMessage("myy")
	public String myy();

	/**
	 * Shown in place of a property value that has no value.
	 */
	@DefaultMessage("not set")
	public String notSet();

	@DefaultMessage("Position")
	public String position();

	@DefaultMessage("Precision")
	public String precision();

	@DefaultMessage("Start point")
	public String startPoint();

	@DefaultMessage("Stroke style")
	public String strokeStyle();

	@DefaultMessage("Symbol")
	public String symbol();

	@DefaultMessage("Symbol size")
	public String symbolSize();

	/**
	 * There are eight alignment labels in all; none is declared for the middle centre position.
	 */
	@DefaultMessage("Top left")
	public String textAlignTopLeft();

	@DefaultMessage("Top center")
	public String textAlignTopCenter();

	@DefaultMessage("Top right")
	public String textAlignTopRight();

	@DefaultMessage("Center left")
	public String textAlignCenterLeft();

	@DefaultMessage("Center right")
	public String textAlignCenterRight();

	@DefaultMessage("Bottom left")
	public String textAlignBottomLeft();

	@DefaultMessage("Bottom center")
	public String textAlignBottomCenter();

	@DefaultMessage("Bottom right")
	public String textAlignBottomRight();

	@DefaultMessage("Text color")
	public String textColor();

	@DefaultMessage("Time zone")
	public String timezone();

	@DefaultMessage("Type")
	public String type();

	@DefaultMessage("Visibility")
	public String visibility();

	/**
	 * Date and time precisions, from coarsest to finest: year, then adding month, day, hour,
	 * minute, second and millisecond.
	 */
	@DefaultMessage("Year")
	public String year();

	@DefaultMessage("Year, month")
	public String yearMonth();

	@DefaultMessage("Year, month, day")
	public String yearMonthDay();

	@DefaultMessage("Year to hour")
	public String ymdHour();

	@DefaultMessage("Year to minute")
	public String ymdHourMinute();

	@DefaultMessage("Year to second")
	public String ymdHourMinuteSecond();

	@DefaultMessage("Year to millisecond")
	public String ymdTimestamp();

	/**
	 * Labels of the editor buttons.
	 */
	@DefaultMessage("Apply")
	public String apply();

	@DefaultMessage("Reset")
	public String reset();

	@DefaultMessage("Close")
	public String close();

	@DefaultMessage("no")
	@AlternateMessage({ "true", "yes" })
	public String trueFalse(@Select boolean value);
}
