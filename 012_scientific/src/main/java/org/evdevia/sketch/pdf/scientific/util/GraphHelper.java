/*
 * Builds the style bundles used to draw data sets and cleans up result sets before charting.
 * Render properties come either from a data set alone or from a display rule whose non-null styles
 * override the data set's. A release variant keeps everything except the stroke, which moves to
 * the next dash pattern, and two bundles can be merged field by field. The result set helpers drop
 * points holding nulls, average a list of points and recompute the total and per-component min and
 * max. correctResultInfo reads whatever data the result set holds when called, so it belongs after
 * any filtering. All methods are static and share no state.
 */
package org.evdevia.sketch.pdf.scientific.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.SketchDateFormat;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.i18n.PdfScientificShapesI18n;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.util.aop.i18n.Messages;
import org.evdevia.util.datetime.UtcTimestamp;

public class GraphHelper {
	/**
	 * The annotation color is the stroke color, falling back to the fill color when there is no
	 * stroke style or its color is null; it stays null when neither gives one.
	 */
	public static RenderProperties getDefaultRenderProperties(org.evdevia.sketch.scientific.entities.interfaces.RenderProperties dataSet) {
		StrokeStyle strokeStyle = dataSet.getLineStyle();
		RGBAColor annotationColor = null;
		if (strokeStyle != null)
			annotationColor = strokeStyle.getColor();

		FillStyle fillStyle = dataSet.getFillStyle();
		if (fillStyle != null) {
			if (annotationColor == null)
				annotationColor = fillStyle.getColor();
		}
		PointSymbol symbol = dataSet.getSymbol();
		Double symbolSize = dataSet.getSymbolSize();

		return new RenderProperties(strokeStyle, fillStyle, annotationColor, symbol, symbolSize);
	}

	/**
	 * Each of the four style fields comes from the rule when the rule sets it, else from the data
	 * set. Unlike getDefaultRenderProperties, a stroke style whose color is null gives a null
	 * annotation color rather than falling back to the fill color.
	 */
	public static RenderProperties getRenderPropertiesForDisplayRule(DataSet dataSet, DataSetDisplayRule displayRule) {
		StrokeStyle strokeStyle = (displayRule.getStrokeStyle() != null) ? displayRule.getStrokeStyle() : dataSet.getLineStyle();
		FillStyle fillStyle = (displayRule.getFillStyle() != null) ? displayRule.getFillStyle() : dataSet.getFillStyle();
		PointSymbol symbol = displayRule.getSymbol() != null ? displayRule.getSymbol() : dataSet.getSymbol();
		Double symbolSize = displayRule.getSymbolSize() != null ? displayRule.getSymbolSize() : dataSet.getSymbolSize();

		RGBAColor annotationColor;
		if (strokeStyle != null)
			annotationColor = strokeStyle.getColor();
		else if (fillStyle != null)
			annotationColor = fillStyle.getColor();
		else
			annotationColor = null;

		return new RenderProperties(strokeStyle, fillStyle, annotationColor, symbol, symbolSize);
	}

	/**
	 * Cycles DASHED, DOTTED, DASH_DOT, DASH_DOT_DOT, SOLID and back to DASHED; any other constant
	 * maps to DASHED. A null argument throws NullPointerException from the switch.
	 */
	public static final LineDashStyle nextDashStyle(LineDashStyle dashStyle) {
		switch (dashStyle) {
		case DASHED:
			return LineDashStyle.DOTTED;
		case DOTTED:
			return LineDashStyle.DASH_DOT;
		case DASH_DOT:
			return LineDashStyle.DASH_DOT_DOT;
		case DASH_DOT_DOT:
			return LineDashStyle.SOLID;
		case SOLID:
		default:
			return LineDashStyle.DASHED;
		}
	}

	/**
	 * Without a stroke style the same instance comes back unchanged. Otherwise setDashStyle acts
	 * on a new StrokeStyle object built from the current one, not on the input's own stroke style.
	 */
	public static RenderProperties makeReleaseRenderProperties(RenderProperties renderProperties) {
		if (renderProperties.getStrokeStyle() == null)
			return renderProperties;
		StrokeStyle strokeStyle;
		try {
			strokeStyle = new StrokeStyle(renderProperties.getStrokeStyle());
		} catch (CloneNotSupportedException e) {
			// The checked exception becomes an Error, so callers need no handling for it.
			throw new Error(e);
		}
		strokeStyle.setDashStyle(nextDashStyle(strokeStyle.getDashStyle()));
		// Only the stroke is set here; merging with the input fills the fill style, annotation
		// color, symbol and size back in unchanged.
		return coalesceRenderProperties(new RenderProperties(strokeStyle, null, null, null, null), renderProperties);
	}

	/**
	 * Each field takes a's value unless it is null, then b's, so a wins every conflict and a field
	 * null in both stays null. Neither argument may be null, as both are read directly.
	 */
	public static RenderProperties coalesceRenderProperties(RenderProperties a, RenderProperties b) {
		return new RenderProperties(
				(a.getStrokeStyle() != null) ? a.getStrokeStyle() : b.getStrokeStyle(), 
				(a.getFillStyle() != null) ? a.getFillStyle() : b.getFillStyle(), 
				(a.getAnnotationColor() != null) ? a.getAnnotationColor() : b.getAnnotationColor(), 
				(a.getSymbol() != null) ? a.getSymbol() : b.getSymbol(), 
				(a.getSymbolSize() != null) ? a.getSymbolSize() : b.getSymbolSize()
			);
	}

	/**
	 * Removes those data points of the result set where any component contains {@code null}.
	 * 
	 * @param resultSet
	 *            The result set
	 * @return {@code true} if data points have been removed.
	 */
	public static boolean removeObsoleteChemicalDataPoints(ResultSet resultSet) {
		List<DataPoint> newDataPoints = new ArrayList<DataPoint>();
		DataPoint[] dataPoints = resultSet.getData();
		int oldCount = dataPoints.length;
		for (DataPoint dataPoint: dataPoints) {
			Double[] vv = dataPoint.getV();
			boolean anyObsoleteValueFound = false;
			// The |= scans every value of the point; one null anywhere marks the whole point for
			// removal.
			for (Double v: vv)
				anyObsoleteValueFound |= (v == null);
			if (!anyObsoleteValueFound)
				newDataPoints.add(dataPoint);
		}
		dataPoints = newDataPoints.toArray(new DataPoint[0]);
		resultSet.setData(dataPoints);
		// An empty result set or one with no nulls gives false.
		return (dataPoints.length < oldCount);
	}

	/**
	 * Index 0 is copied from the first point rather than averaged. Every other index is the sum of
	 * its non-null values divided by the total point count, so nulls count as zero: values 2, null
	 * and 4 give (2+4)/3 = 2. An empty list returns a point with an empty value array. The array
	 * length comes from the first point.
	 */
	public static DataPoint getAverageDataPoint(List<DataPoint> currDataPoints) {
		DataPoint refPoint = (currDataPoints.size() > 0) ? currDataPoints.get(0) : null;
		Double[] refValues = (refPoint != null) ? refPoint.getV() : new Double[0];
		Double[] averageValues = new Double[refValues.length];
		DataPoint currAverageDataPoint = new DataPoint(averageValues);
		if (refValues.length > 0)
			averageValues[0] = refValues[0];
		

		List<Double> sums = new ArrayList<Double>();
		for (int sumIndex = 0; sumIndex < refValues.length; sumIndex++)
			sums.add(0d);
		for (int pointIndex = 0; pointIndex < currDataPoints.size(); pointIndex++) {
			DataPoint currDataPoint = currDataPoints.get(pointIndex);
			for (int valueIndex = 1; valueIndex < refValues.length; valueIndex++) {
				Double value = currDataPoint.getV()[valueIndex];
				if (value != null)
					sums.set(valueIndex, sums.get(valueIndex) + value);
			}
		}
		// Index 0 is divided too, but that result is never used because the copy below starts at
		// index 1.
		for (int averageIndex = 0; averageIndex < sums.size(); averageIndex++)
			sums.set(averageIndex, sums.get(averageIndex) / currDataPoints.size());

		for (int averageValueIndex = 1; averageValueIndex < sums.size(); averageValueIndex++) {
			Double average = sums.get(averageValueIndex);
			currAverageDataPoint.getV()[averageValueIndex] = average;
		}
		return currAverageDataPoint;
	}

	/**
	 * Sets the total to the current point count and recomputes each component's range from the
	 * values at that component's index.
	 */
	public static void correctResultInfo(ResultSet resultSet) {
		ResultInfo resultInfo = resultSet.getResultInfo();
		DataPoint[] data = resultSet.getData();
		resultInfo.setTotal(data.length);
		ComponentInfo[] components = resultInfo.getComponents();
		for (int i = 0; i < components.length; i++) {
			ComponentInfo currComponents = components[i];
			// The starting bounds 1e300 and -1e300 stay in place when a component has no non-null
			// value at all.
			currComponents.setMin(1e300);
			currComponents.setMax(-1e300);
			for (int pointIndex = 0; pointIndex < data.length; pointIndex++) {
				DataPoint currData = data[pointIndex];
				// Points whose value array is null or too short for this index are skipped, just
				// like null values.
				Double currComponentValue = ((currData.getV() != null) && (i < currData.getV().length)) ? currData.getV()[i] : null;
				if (currComponentValue != null) {
					currComponents.setMin(Math.min(currComponents.getMin(), currComponentValue));
					currComponents.setMax(Math.max(currComponents.getMax(), currComponentValue));
				}
			}
		}
	}

	/**
	 * from and to are seconds, scaled by 1e3 to milliseconds for UtcTimestamp. Either being null
	 * gives an empty string.
	 */
	public static String getShortLegendRangeString(Double from, Double to, TimeZone timeZone, Locale locale, boolean legendShortTimeRanges) {
		if ((from == null) || (to == null))
			return "";
		Long fromMillis = (long)(from * 1e3);
		Long toMillis = (long)(to * 1e3);
		UtcTimestamp fromDate = new UtcTimestamp(timeZone, fromMillis);
		UtcTimestamp toDate = new UtcTimestamp(timeZone, toMillis);
		// With the flag set, a range from day 1 of month 1 in year Y to day 1 of month 1 in year
		// Y+1 is shown only as Y.
		if (legendShortTimeRanges && (fromDate.getYear() == toDate.getYear() - 1) 
				&& (fromDate.getMonth() == 1) && (toDate.getMonth() == 1)
				&& (fromDate.getDay() == 1) && (toDate.getDay() == 1))
			// Return only years
			return String.valueOf(fromDate.getYear());

		SketchDateFormat dateFormat = SketchDateFormat.getInstance(2, timeZone, locale);
		String fromString = (from != null) ? dateFormat.format(from) : "---";
		String toString = (to != null) ? dateFormat.format(to) : "---";

		Messages messages = PdfScientificShapesI18n.getMessages(locale);
		// Both formatted ends go into the localized categoryGraphTimeRange pattern as arguments 0
		// and 1.
		String rangeString = MessageFormat.format(messages.getString("categoryGraphTimeRange"), fromString, toString);
		return rangeString;
	}
}
