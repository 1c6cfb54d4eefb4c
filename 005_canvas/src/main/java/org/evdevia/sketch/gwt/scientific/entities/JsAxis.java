package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;

/**
 * An axis of a graph: its range, ticks, scale and grid. An axis with a time zone is a time axis,
 * its values seconds since 1970. The properties have the names of the server's JSON: the scale
 * font is font, the tick line width width, the visibility ("none", "min", "max", "both") visible,
 * and autoscaleMode is "off" or one of the modes that fit the range to the data.
 */
public class JsAxis extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.Axis";

	protected JsAxis() {
	}

	public static native JsAxis getInstance(String id, double min, double max, int nTicks, boolean subticks, double tickSize,
			double tickLineWidth, boolean autoscale, String type, String timezone, String scaleFont, double scaleFontSize,
			String visibility, JsGridMetric gridMetric, boolean rotateText, String dateStyle) /*-{
		var axis = {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsAxis::SHAPE_TYPE,
			id : id,
			min : min,
			max : max,
			nTicks : nTicks,
			subticks : subticks,
			tickSize : tickSize,
			width : tickLineWidth,
			autoscaleMode : autoscale ? "on" : "off",
			type : type,
			timezone : timezone,
			font : scaleFont,
			fontSize : scaleFontSize,
			visible : visibility,
			grid : gridMetric,
			rotate : rotateText,
			dateStyle : dateStyle
		};
		if (gridMetric != null)
			gridMetric.parent = axis;
		return axis;
	}-*/;

	public final native double getMin() /*-{
		return this.min;
	}-*/;

	public final native double getMax() /*-{
		return this.max;
	}-*/;

	public final native int getNTicks() /*-{
		return this.nTicks;
	}-*/;

	public final native boolean getSubticks() /*-{
		return this.subticks;
	}-*/;

	public final native double getTickSize() /*-{
		return this.tickSize;
	}-*/;

	public final native double getTickLineWidth() /*-{
		return this.width;
	}-*/;

	public final native String getAutoscaleMode() /*-{
		return this.autoscaleMode == null ? "off" : this.autoscaleMode;
	}-*/;

	public final native boolean isAutoscale() /*-{
		return this.autoscaleMode != null && this.autoscaleMode != "off";
	}-*/;

	/**
	 * "linear" or "logarithmic".
	 */
	public final native String getType() /*-{
		return this.type;
	}-*/;

	public final native String getTimezone() /*-{
		return this.timezone == null ? null : this.timezone;
	}-*/;

	public final native String getScaleFont() /*-{
		return this.font;
	}-*/;

	public final native double getScaleFontSize() /*-{
		return this.fontSize;
	}-*/;

	public final native String getVisibility() /*-{
		return this.visible;
	}-*/;

	public final native JsGridMetric getGridMetric() /*-{
		return this.grid == null ? null : this.grid;
	}-*/;

	public final native boolean getRotateText() /*-{
		return this.rotate == true;
	}-*/;

	/**
	 * "short", "medium" or "long".
	 */
	public final native String getDateStyle() /*-{
		return this.dateStyle == null ? null : this.dateStyle;
	}-*/;
}
