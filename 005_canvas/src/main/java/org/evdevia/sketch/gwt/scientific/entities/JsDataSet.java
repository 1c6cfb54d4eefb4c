package org.evdevia.sketch.gwt.scientific.entities;

import com.google.gwt.core.client.JsArrayInteger;

import org.evdevia.gwt.extras.base.UrlHelper;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrScientificShape;
import org.evdevia.sketch.gwt.scientific.entities.data.JsResultSet;

/**
 * A data series of a graph, loaded from its data URL: how its components map onto the axes
 * (dataMapping), how it is drawn (graphStyle, line and fill style, symbol), and its annotations.
 * min and max bound the time range, NaN for none.
 */
public class JsDataSet extends JsAbstrScientificShape {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.DataSet";

	protected JsDataSet() {
	}

	public static native JsDataSet getInstance(String id, String dataUrl, JsStrokeStyle lineStyle, JsFillStyle fillStyle,
			String timezone, String graphStyle, String dataMapping, String prevNext, String symbol, String label) /*-{
		return {
			shapeType : @org.evdevia.sketch.gwt.scientific.entities.JsDataSet::SHAPE_TYPE,
			id : id,
			dataUrl : dataUrl,
			lineStyle : lineStyle,
			fillStyle : fillStyle,
			timezone : timezone,
			graphStyle : graphStyle,
			dataMapping : dataMapping,
			prevNext : prevNext,
			symbol : symbol,
			symbolSize : 5,
			label : label,
			showMinmax : false,
			minmaxPrecision : 2,
			annotationFont : "Arial",
			annotationFontSize : 8,
			annotationAlignment : "bottom-left",
			annotationAngle : 0,
			annotationXlabelspace : 0,
			annotationYlabelspace : 0
		};
	}-*/;

	public final native String getDataUrl() /*-{
		return this.dataUrl == null ? null : this.dataUrl;
	}-*/;

	public final native String getLabel() /*-{
		return this.label == null ? null : this.label;
	}-*/;

	public final native JsStrokeStyle getLineStyle() /*-{
		return this.lineStyle == null ? null : this.lineStyle;
	}-*/;

	public final native JsFillStyle getFillStyle() /*-{
		return this.fillStyle == null ? null : this.fillStyle;
	}-*/;

	public final native String getSymbol() /*-{
		return this.symbol == null ? null : this.symbol;
	}-*/;

	public final native double getSymbolSize() /*-{
		return this.symbolSize == null ? 0 : this.symbolSize;
	}-*/;

	/**
	 * "point", "interpolate", "line" or "bar".
	 */
	public final native String getGraphStyle() /*-{
		return this.graphStyle;
	}-*/;

	/**
	 * "chronological", "parametrized", "minmax", "minmidmax" or "boxwhisker".
	 */
	public final native String getDataMapping() /*-{
		return this.dataMapping;
	}-*/;

	/**
	 * "none", "left", "right" or "both": whether the data point before and after the time range
	 * are loaded as well.
	 */
	public final native String getPrevNext() /*-{
		return this.prevNext == null ? null : this.prevNext;
	}-*/;

	public final native String getTimezone() /*-{
		return this.timezone == null ? null : this.timezone;
	}-*/;

	public final native double getMin() /*-{
		return this.min == null ? NaN : this.min;
	}-*/;

	public final native double getMax() /*-{
		return this.max == null ? NaN : this.max;
	}-*/;

	public final boolean hasMin() {
		return !Double.isNaN(getMin());
	}

	public final boolean hasMax() {
		return !Double.isNaN(getMax());
	}

	/**
	 * The ordinate of each series, by index; null for the first ordinate for all.
	 */
	public final native JsArrayInteger getTargetOrdinates() /*-{
		return this.targetOrdinates == null ? null : this.targetOrdinates;
	}-*/;

	public final native boolean isShowMinmax() /*-{
		return this.showMinmax == true;
	}-*/;

	public final native int getMinmaxPrecision() /*-{
		return this.minmaxPrecision;
	}-*/;

	public final native String getAnnotationFont() /*-{
		return this.annotationFont == null ? null : this.annotationFont;
	}-*/;

	public final native double getAnnotationFontSize() /*-{
		return this.annotationFontSize;
	}-*/;

	public final native String getAnnotationAlignment() /*-{
		return this.annotationAlignment == null ? null : this.annotationAlignment;
	}-*/;

	public final native double getAnnotationAngle() /*-{
		return this.annotationAngle;
	}-*/;

	public final native double getAnnotationXlabelspace() /*-{
		return this.annotationXlabelspace;
	}-*/;

	public final native double getAnnotationYlabelspace() /*-{
		return this.annotationYlabelspace;
	}-*/;

	/**
	 * The data loaded last, null before.
	 */
	public final native JsResultSet getResultSet() /*-{
		return this.resultSet == null ? null : this.resultSet;
	}-*/;

	/**
	 * Loads the data of the time range from the data URL.
	 */
	public final void refresh() {
		if (getDataUrl() == null)
			return;
		String url = getDataUrl();
		if (getPrevNext() != null)
			url = UrlHelper.appendQueryParameter(url, "prevNext", getPrevNext());
		if (hasMin())
			url = UrlHelper.appendQueryParameter(url, "from", String.valueOf(getMin()));
		if (hasMax())
			url = UrlHelper.appendQueryParameter(url, "to", String.valueOf(getMax()));
		if (getTimezone() != null)
			url = UrlHelper.appendQueryParameter(url, "tz", getTimezone());
		if (getDataMapping() != null)
			url = UrlHelper.appendQueryParameter(url, "dataMapping", getDataMapping());
		load(this, UrlHelper.appendQueryParameter(url, "shapeName", SHAPE_TYPE), "resultSet");
	}
}
