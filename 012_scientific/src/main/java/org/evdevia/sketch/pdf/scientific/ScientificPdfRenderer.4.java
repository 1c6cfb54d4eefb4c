package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.util.DisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.pdf.scientific.util.StaticDisplayRuleMatcher;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScientificPdfRenderer implements ScientificShapeVisitor {
	final private static Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);

	final private AbstrEntitiesRenderer bv;
	
	/**
	 * Current x data transformation
	 */
	private ComponentTransformation currentXTrans;
	
	/**
	 * Current y data transformation
	 */
	private ComponentTransformation currentYTrans;

	/**
	 * Is this context being clipped against the graph's canvas.
	 */
	private boolean isClippedContext;
	
	/**
	 * Current graph, that is the graph we are drawing right now. 
	 */
	protected Graph currentGraph;
	
	/**
	 * Map of component ids to the legend info strings associated with this component.
	 */
	protected Map<String, String> idToLegendInfo = new HashMap<String, String>();

	/**
	 * Lays out cells left to right in a fixed number of columns. After the last column, y moves
	 * down by the tallest cell of that row and the column resets to 0. With startX 10, columnWidth
	 * 50 and 3 columns, the cells start at x 10, 60 and 110.
	 */
	private static class TableHelper
	{
		private final double startX;
		private double y;
		private double maxHeight = 0.0;
		private int column = 0;
		private final int columns;
		private final double columnWidth;
		
		public double getX()
		{
			return startX + column * columnWidth;
		}
		
		public double getY()
		{
			return y;
		}

		public double getWidth()
		{
			return columnWidth;
		}

		public void next(double height)
		{
			maxHeight = Math.max(maxHeight, height);
			++column;
			if(column >= columns) {
				column = 0;
				// Rows grow downward, so y decreases. maxHeight is reset so each row uses only its
				// own tallest cell.
				y -= maxHeight;
				maxHeight = 0;
			}
		}
		
		public TableHelper(double startX, double startY, int columns, double columnWidth)
		{
			this.startX = startX;
			this.y = startY;
			this.columns = columns;
			this.columnWidth = columnWidth;
		}
	}

	private void drawComponent(IPdfRenderContext ctx, DataSet dataset, ResultSet rs, DataPoint[] dps, int ic,
			boolean imrel, GraphStyle graphStyle, DisplayRuleMatcher displayRuleMatcher) throws Exception {
		// Java binds && tighter than ||, so CHRONOLOGICAL always takes this branch, while BAR
		// takes it only together with BARS_AT_DATA_POINTS. Any other BAR data set falls through to
		// the checks below.
		if(dataset.getDataMapping() == DataMapping.CHRONOLOGICAL //
				|| dataset.getDataMapping() == DataMapping.BAR //
				&& dataset.getGraphStyle() == GraphStyle.BARS_AT_DATA_POINTS) //
		{
			List<DataPoint> adjustedDataPoints = expandTimelessDataPoints(dataset, rs, currentXTrans, currentYTrans);
			bv.getCtx().save();
			try {
				drawChronologicalMapping(dataset, rs, adjustedDataPoints, ic, imrel, displayRuleMatcher);
			} finally {
				bv.getCtx().restore();
			}
		} else {
			if(dataset.getDataMapping() == DataMapping.PARAMETRIZED) {
				if(dps.length > 0) {
					StaticDisplayRuleMatcher staticDisplayRuleMatcher = new StaticDisplayRuleMatcher(
							displayRuleMatcher.getDefaultRenderProperties(),
							displayRuleMatcher.getDefaultReleaseRenderProperties());
					// Each data set is rendered in two passes. The clipped pass draws the graph,
					// and the unclipped pass draws only the annotations.
					if(isClippedContext) {
						if(graphStyle == GraphStyle.LINEAR_TREND) {
							// For PARAMETRIZED data, component ic is used as x and ic + 1 as y.
							drawLinearTrend(dataset, Arrays.asList(dps), ic, ic + 1);
						} else {
							if(dataset.getFillStyle() != null && graphStyle == GraphStyle.LINE) {
								ctx.save();
								try {
									drawFilledDataset(dataset, Arrays.asList(dps), ic, ic + 1, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker(), staticDisplayRuleMatcher);
								} finally {
									ctx.restore();
								}
							}

							if(dataset.getLineStyle() != null) {
								drawLineDataset(dataset, Arrays.asList(dps), ic, ic + 1, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker(), imrel, staticDisplayRuleMatcher);
							}
						}
					} else {
						drawAnnotations(dataset, rs, ic, ic, ic + 1, displayRuleMatcher, null);
					}
				}
			} else if(dataset.getDataMapping() == DataMapping.MINMAX) {
				List<DataPoint> adjustedDataPoints = expandTimelessDataPoints(dataset, rs, currentXTrans, currentYTrans);
				bv.getCtx().save();
				try {
					drawMinMaxMapping(dataset, rs, adjustedDataPoints, ic, imrel, displayRuleMatcher);
				} finally {
					bv.getCtx().restore();
				}
			} else if(dataset.getDataMapping() == DataMapping.MINMIDMAX) {
				if(dataset.isShowMinMidMaxAnnotations()) {
					drawAnnotatedMinMidMax(dataset, rs, Arrays.asList(dps), ic, imrel, displayRuleMatcher);
				} else if(dps.length > 0) {
					// For MINMIDMAX, ic is min, ic + 1 is mid and ic + 2 is max.
					StaticDisplayRuleMatcher staticDisplayRuleMatcher = new StaticDisplayRuleMatcher(
							displayRuleMatcher.getDefaultRenderProperties(),
							displayRuleMatcher.getDefaultReleaseRenderProperties());
					if(isClippedContext) {
						if(dataset.getFillStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.BAR)) {
							/*
							 * Draw filled area if requested and not prohibitted by the plot
							 * type.
							 */
							drawMinMaxArea(Arrays.asList(dps), ic, ic + 2, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker());
						}
						if(dataset.getGraphStyle() == GraphStyle.BAR) {
							/*
							 * If this dataset is to be drawn in bar style we simply draw a vertical
							 * bar between min and max even ignoring mid value, if requested.
							 */
							if(dataset.getLineStyle() != null) {
								drawMinMaxConn(Arrays.asList(dps), ic, ic + 2);
							}
						} else {
							/*
							 * Now draw the graphs for min- and max-functions.
							 */
							if(dataset.getLineStyle() != null) {
								drawLineDataset(dataset, Arrays.asList(dps), 0, ic, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker(), imrel, staticDisplayRuleMatcher);
								drawLineDataset(dataset, Arrays.asList(dps), 0, ic + 2, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker(), imrel, staticDisplayRuleMatcher);
							}
						}
						/*
						 * Draw mid-function if requested as a separate graph.
						 */
						if(dataset.getLineStyle() != null) {
							ctx.save();
							try {
								// The mid line uses the default release render properties as its
								// normal style, plus a release variant derived from them.
								StaticDisplayRuleMatcher middleDisplayRuleMatcher = new StaticDisplayRuleMatcher(
										displayRuleMatcher.getDefaultReleaseRenderProperties(), 
										GraphHelper.makeReleaseRenderProperties(displayRuleMatcher.getDefaultReleaseRenderProperties()));
								drawLineDataset(dataset, Arrays.asList(dps), 0, ic + 1, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker(), imrel, middleDisplayRuleMatcher);
								
								// The fallback fill uses the line colour at alpha 0.2. It is drawn
								// inside save/restore so the non-stroking colour does not carry
								// over to later drawing.
								if (dataset.getFillStyle() == null && dataset.getGraphStyle() != GraphStyle.BAR && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.BAR)) {
									/*
									 * If no fill style and no error bars have been drawn but a mid-function
									 * is drawn we still draw the area filled in a low alpha variant of the line color.
									 */
									RGBAColor c = new RGBAColor();
									c.setAlpha(0.2);
									c.setRed(dataset.getLineStyle().getColor().getRed());
									c.setGreen(dataset.getLineStyle().getColor().getGreen());
									c.setBlue(dataset.getLineStyle().getColor().getBlue());
									ctx.setNonStrokingColor(c);
									drawMinMaxArea(Arrays.asList(dps), ic, ic + 2, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker());
								}
							} finally {
								ctx.restore();
							}
						} /* drawMid */
					} else {
						drawAnnotations(dataset, rs, ic, 0, ic + 1, displayRuleMatcher, null);
					}
				}
			} else if (dataset.getDataMapping() == DataMapping.BOXWHISKER) {
				// Box-whisker data sets are drawn only in the clipped pass and get no annotations.
				if (isClippedContext) {
					drawBoxWhiskerDataset(dataset, Arrays.asList(dps));
				}
			} else {
				// An unknown mapping draws nothing. It is only logged.
				log.warn("data mapping [" + dataset.getDataMapping() + "] not implemented for data set with URL [" + dataset.getDataUrl() + "].");
			}
		}
	}
	
	/**
	 * Draw a least squares linear trend line through the given data points and
	 * store its equation as legend info of the data set.
	 * At least two data points must be present for calculating the trend.
	 */
	private void drawLinearTrend(DataSet dataSet, List<DataPoint> dataPoints, int componentIndexOne, int componentIndexTwo) throws Exception
	{
		StrokeStyle lineStyle = dataSet.getLineStyle();
		
		if (dataPoints.size() <= 1 || lineStyle == null)
			return;
		
		double xSum = 0.0;
		double ySum = 0.0;
		int count = 0;
		for (DataPoint dataPoint : dataPoints)
		{
			Double[] values = dataPoint.getV();
			if (values[componentIndexOne] != null && values[componentIndexTwo] != null) {
				xSum += values[componentIndexOne];
				ySum += values[componentIndexTwo];
				++count;
			}
		}
		
		// count is the number of points with both components non-null. It can be smaller than
		// dataPoints.size(), so only these points enter the averages.
		double xAverage = xSum / count;
		double yAverage = ySum / count;

		double denominator = 0.0;
		double numerator = 0.0;
		
		for (DataPoint dataPoint : dataPoints)
		{
			Double[] values = dataPoint.getV();
			if (values[componentIndexOne] != null && values[componentIndexTwo] != null) {
				double valueOne = values[componentIndexOne];
				double valueTwo = values[componentIndexTwo];
				
				denominator += (valueOne - xAverage) * (valueOne - xAverage);
				numerator += (valueOne - xAverage) * (valueTwo - yAverage);
			}
		}

		double minCanvasX;
		double minCanvasY;
		double maxCanvasX;
		double maxCanvasY;
		
		Point p1 = currentGraph.getP1();
		Point p2 = currentGraph.getP2();
		
		// A zero denominator means every used x value is equal, so no slope exists. The trend is
		// then drawn as a vertical line at that x from p1's y to p2's y, and no legend info is
		// stored.
		if (denominator == 0.0)
		{
			minCanvasX = currentXTrans.transformComponent(xAverage);
			minCanvasY = p1.getY();
			
			maxCanvasX = minCanvasX;
			maxCanvasY = p2.getY();
		}
		else
		{
			// Least squares slope and intercept. For example (0,1), (1,3), (2,5) give averages 1
			// and 3, denominator 2 and numerator 4, so the slope is 2 and the intercept is 1,
			// shown as "y = 2.0000 * x + 1.0000" with the locale's decimal separator.
			double alphaOne = numerator / denominator;
			double alphaZero = yAverage - alphaOne * xAverage;
			
			NumberFormat numberFormat = NumberFormat.getInstance(bv.getLocale());
			numberFormat.setMinimumFractionDigits(4);
			numberFormat.setMaximumFractionDigits(4);
			numberFormat.setGroupingUsed(false);
			
			String legendString = "y = " + numberFormat.format(alphaOne) + " * x";

			// An intercept of exactly zero adds no term, and a negative one is written as " -
			// |value|".
			if (alphaZero > 0.0)
				legendString += " + " + numberFormat.format(alphaZero);
			else if (alphaZero < 0.0)
				legendString += " - " + numberFormat.format(Math.abs(alphaZero));
			
			// Legend info is keyed by data set id, so a later trend for the same id replaces this
			// one.
			idToLegendInfo.put(dataSet.getId(), legendString);
			
			// The line spans the graph's x extent from p1 to p2. Both edges are mapped back to
			// data x so the trend's y can be computed there and mapped forward again.
			minCanvasX = p1.getX();
			maxCanvasX = p2.getX();
			
			double minDataX = currentXTrans.inverseTransformComponent(minCanvasX);
			double maxDataX = currentXTrans.inverseTransformComponent(maxCanvasX);
			
			double minDataY = alphaZero + alphaOne * minDataX;
			double maxDataY = alphaZero + alphaOne * maxDataX;
			
			minCanvasY = currentYTrans.transformComponent(minDataY);
			maxCanvasY = currentYTrans.transformComponent(maxDataY);
		}
		
		IPdfRenderContext context = bv.getCtx();
		
		context.setStrokeStyle(dataSet.getLineStyle());
		context.moveTo(minCanvasX, minCanvasY);
		context.lineTo(maxCanvasX, maxCanvasY);
		context.stroke();
	}

	
	private static void setRenderPropertiesToContext(IPdfRenderContext context,
			RenderProperties renderProperties) throws IOException {
		StrokeStyle strokeStyle = renderProperties.getStrokeStyle();
		FillStyle fillStyle = renderProperties.getFillStyle();

		// Only non-null styles are applied. A null style leaves the context's current setting in
		// place.
		if (strokeStyle != null)
			context.setStrokeStyle(strokeStyle);

		if (fillStyle != null && fillStyle.getColor() != null)
			context.setNonStrokingColor(fillStyle.getColor());
	}

	/**
	 * A point whose x component v[0] is null becomes two copies, one at the x transformation's
	 * component minimum and one at its maximum, so it draws as a segment across the whole x range.
	 * For example [A(x=1), B(x=null), C(x=3)] becomes [A, B@min, B@max, C].
	 */
	private List<DataPoint> expandTimelessDataPoints(DataSet dataSet, ResultSet resultSet, ComponentTransformation xTransformation, ComponentTransformation yTransformation)
	{
		DataPoint[] dataPoints = resultSet.getData();
		
		List<DataPoint> adjustedDataPoints = new ArrayList<DataPoint>();
		boolean anyTimelessDataPointBefore = false;
		for (int n = 0; n < dataPoints.length; ++n)
		{
			if (dataPoints[n].getV()[0] == null)
			{
				// Points before the first timeless point are copied only when one is found. If the
				// first point is itself timeless (n == 0), the list starts empty.
				if (!anyTimelessDataPointBefore && n > 0)
					adjustedDataPoints = new ArrayList<DataPoint>(Arrays.asList(dataPoints).subList(0, n));
				
				anyTimelessDataPointBefore = true;
		
				// Copies are changed instead of the originals, so writing v[0] leaves the result
				// set's data untouched.
				DataPoint firstDataPoint = cloneDataPoint(dataPoints[n]);
				firstDataPoint.getV()[0] = xTransformation.getComponentMin();
				
				adjustedDataPoints.add(firstDataPoint);
				
				DataPoint secondDataPoint = cloneDataPoint(dataPoints[n]);
				secondDataPoint.getV()[0] = xTransformation.getComponentMax();
				
				adjustedDataPoints.add(secondDataPoint);
			}
			else if (anyTimelessDataPointBefore)
				adjustedDataPoints.add(dataPoints[n]);
		}
		
		// With no timeless point, the result set's own array is returned as a fixed-size list
		// view, not a copy.
		if (!anyTimelessDataPointBefore)
			return Arrays.asList(dataPoints);
		
		return adjustedDataPoints;
	}
	
	/**
	 * The v and props arrays are copied element by element so later writes to the copy do not
	 * reach the source point. Null arrays stay null, and the annotation is passed on as is.
	 */
	private DataPoint cloneDataPoint(DataPoint dataPoint)
	{
		Double[] v = null;
		
		if (dataPoint.getV() != null)
		{
			v = new Double[dataPoint.getV().length];
			for (int n = 0; n < dataPoint.getV().length; ++n)
				v[n] = dataPoint.getV()[n];
		}
		
		int[] props = null;
		
		if (dataPoint.getProps() != null)
		{
			props = new int[dataPoint.getProps().length];
			for (int n = 0; n < dataPoint.getProps().length; ++n)
				props[n] = dataPoint.getProps()[n];
		}
		
		DataPoint clonedDataPoint = new DataPoint(v, dataPoint.getAnn(), props);
		return clonedDataPoint;
	}

	private void drawChronologicalMappingGraph(DataSet dataset, List<DataPoint> dataPoints, String interpolationType, Boolean drawInfinityMarker, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws IOException
	{
		GraphStyle graphStyle = dataset.getGraphStyle();
		
		// The fill is drawn before the line so the line lies on top. save/restore keeps the fill
		// colour from leaking into the line.
		if (dataset.getFillStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.BAR)) {
			bv.getCtx().save();
			try {
				drawFilledDataset(dataset, dataPoints, 0, ic, interpolationType, drawInfinityMarker, displayRuleMatcher);
			} finally {
				bv.getCtx().restore();
			}
		}
		if (dataset.getLineStyle() != null) {
			// VECTOR style draws the points through the x and y transformations instead of as a
			// line over component ic.
			if (graphStyle == GraphStyle.VECTOR) {
				drawVectorDataSet(dataset, dataPoints, currentXTrans, currentYTrans);
			} else {
				drawLineDataset(dataset, dataPoints, 0, ic, interpolationType, drawInfinityMarker, imrel, displayRuleMatcher);
			}
		}
	}

	private void drawChronologicalMapping(DataSet dataset, ResultSet resultSet, List<DataPoint> dataPoints, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws Exception
	{
		if(isClippedContext) {
			drawChronologicalMappingGraph(dataset, dataPoints, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), ic, imrel, displayRuleMatcher);
		} else {
			drawAnnotations(dataset, resultSet, ic, 0, ic, displayRuleMatcher, null);
		}
	}

	private void drawAnnotatedMinMidMax(DataSet dataset, ResultSet resultSet, List<DataPoint> dataPoints, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws Exception
	{
		// Only the mid component ic + 1 is drawn as a graph here.
		int ic1 = ic + 1;
		if(isClippedContext) {
			drawChronologicalMappingGraph(dataset, dataPoints, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), ic1, imrel, displayRuleMatcher);
		} else {
			drawAnnotations(dataset, resultSet, ic, 0, ic1, displayRuleMatcher, null);
		}
	}

	private void drawMinMaxMapping(DataSet dataSet, ResultSet resultSet, List<DataPoint> dataPoints, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws Exception
	{
		// MINMAX styles come from the rule matcher's default render properties, not from the data
		// set's own fill and line styles.
		RenderProperties renderProperties = displayRuleMatcher.getDefaultRenderProperties();
		IPdfRenderContext ctx = bv.getCtx();
		if(isClippedContext) {
			GraphStyle graphStyle = dataSet.getGraphStyle();
			if(renderProperties.getFillStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.BAR)) {
				/*
				 * Draw filled area if requested and not prohibitted by the plot
				 * type.
				 */
				drawMinMaxArea(dataPoints, ic, ic + 1, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker());
			}
			if(dataSet.getGraphStyle() == GraphStyle.BAR) {
				/*
				 * If this dataset is to be drawn in bar style we simply draw a vertical
				 * bar between min and max.
				 */
				if(renderProperties.getStrokeStyle() != null) {
					drawMinMaxConn(dataPoints, ic, ic + 1);
				}
			} else {
				/*
				 * Now draw the graphs for min and max functions.
				 */
				if(renderProperties.getFillStyle() == null && renderProperties.getStrokeStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.BAR)) {
					/*
					 * If no fill style is given we still draw the area filled in a low
					 * alpha variant of the line color.
					 */
					ctx.save();
					try {
						RGBAColor c = new RGBAColor();
						c.setAlpha(0.2);
						c.setRed(renderProperties.getStrokeStyle().getColor().getRed());
						c.setGreen(renderProperties.getStrokeStyle().getColor().getGreen());
						c.setBlue(renderProperties.getStrokeStyle().getColor().getBlue());
						ctx.setNonStrokingColor(c);
						drawMinMaxArea(dataPoints, ic, ic + 1, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker());
					} finally {
						ctx.restore();
					}
				}
				if(renderProperties.getStrokeStyle() != null) {
					drawLineDataset(dataSet, dataPoints, 0, ic, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), imrel, displayRuleMatcher);
					drawLineDataset(dataSet, dataPoints, 0, ic + 1, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), imrel, displayRuleMatcher);
				}
			}
		} else {
			// Annotations are drawn for both the min component ic and the max component ic + 1.
			drawAnnotations(dataSet, resultSet, ic, 0, ic, displayRuleMatcher, null);
			drawAnnotations(dataSet, resultSet, ic, 0, ic + 1, displayRuleMatcher, null);
		}
	}
	
}
