package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.entities.helpers.StyledPointDrawHelper;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.transform.CategoryRangeHelper;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.shapes.entities.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Visits scientific shapes and draws them through the context of the wrapped entities renderer.
 */
public class ScientificPdfRenderer implements ScientificShapeVisitor {
	private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);
	private final AbstrEntitiesRenderer bv;

	/**
	 * Places legend cells in a grid of `columns` columns, left to right, moving down one row after
	 * the last column. Each row is as tall as its tallest cell.
	 */
	private static class TableHelper {
		private final double startX;
		private double y;
		private double maxHeight = 0;
		private int column = 0;
		private final int columns;
		private final double columnWidth;

		public TableHelper(double startX, double startY, int columns, double columnWidth) {
			super();
			this.startX = startX;
			this.y = startY;
			this.columns = columns;
			this.columnWidth = columnWidth;
		}

		/**
		 * For example, with startX 100 and columnWidth 80, column 2 starts at x 260.
		 */
		public double getX() {
			return startX + column * columnWidth;
		}

		public double getY() {
			return y;
		}

		public double getWidth() {
			return columnWidth;
		}

		/**
		 * Only a completed row moves y, so the height of a partly filled last row is never
		 * subtracted.
		 */
		public void next(double height) {
			maxHeight = Math.max(maxHeight, height);
			column++;
			if (column >= columns) {
				column = 0;
				// y decreases because rows stack downwards from the starting top edge.
				y -= maxHeight;
				maxHeight = 0.0;
			}
		}

	}

	private enum GeoGraphDrawMode {
		POINT, LINES
	}

	private void drawGeoDataSet(GeoGraph geoGraph, GeoDataSet geoDataSet, TransformationMatrix geoAbsToDrawing,
			GeoGraphDrawMode mode) throws IOException {
		GraphStyle style = geoDataSet.getStyle();
		// Data sets with VECTOR style are not drawn by this method.
		if (style != GraphStyle.VECTOR) {
			StrokeStyle strokeStyle = geoDataSet.getStrokeStyle();
			ResultSet resultSet = TransformationFactory.getResultSet(bv, geoDataSet);
			if (resultSet != null) {
				log.warn("Will paint GeoGraph data set with [" + resultSet.getData().length + "] data points.");
				// Without a stroke style, nothing is drawn for this data set, not even its point
				// symbols.
				if (strokeStyle != null)
					drawLineDataSet(geoDataSet, resultSet, geoAbsToDrawing, mode);
			} else {
				log.warn("Not yet painting GeoGraph data set, as its resultSet is still null ("
						+ geoDataSet.getLegendText()
						+ ").");
			}
		}
	}

	/**
	 * Reads x from v[1] and y from v[2]. The mode selects whether this call draws line segments or
	 * point symbols.
	 */
	private void drawLineDataSet(GeoDataSet geoDataSet, ResultSet resultSet, TransformationMatrix geoAbsToDrawing,
			GeoGraphDrawMode mode) throws IOException {
		DataPoint[] dataPoints = resultSet.getData();
		GraphStyle style = geoDataSet.getStyle();
		StrokeStyle strokeStyle = geoDataSet.getStrokeStyle();
		PointSymbol symbol = geoDataSet.getSymbol();
		Double symbolSize = geoDataSet.getSymbolSize();
		FillStyle fillStyle = geoDataSet.getFillStyle();
		IPdfRenderContext context = bv.getCtx();

		context.setStrokeStyle(strokeStyle);
		if (fillStyle != null)
			context.setNonStrokingColor(fillStyle.getColor());

		List<Point> transformedPoints = new ArrayList<Point>();

		for (DataPoint dataPoint : dataPoints) {

			Double[] v = dataPoint.getV();
			if (2 < v.length && v[1] != null && v[2] != null) {

				Double x = v[1];
				Double y = v[2];
				Point transformedPoint = geoAbsToDrawing.transform(x, y);
				transformedPoints.add(transformedPoint);
				if (log.isDebugEnabled())
					log.debug("Drawing dataPoint (" + x + "," + y + "), transformed to (" + transformedPoint.getX()
							+ "," + transformedPoint.getY() + ")");
			} else {
				// A null placeholder keeps list positions aligned with the data points, so a point
				// without usable coordinates breaks the line instead of being bridged.
				transformedPoints.add(null);
			}
		}

		if (mode == GeoGraphDrawMode.LINES && (style == GraphStyle.INTERPOLATE || style == GraphStyle.LINE)) {
			Point lastPoint = null;
			for (Point point : transformedPoints) {
				// Segments are drawn only between neighbouring points that both exist. Each
				// segment is stroked on its own.
				if (lastPoint != null && point != null) {
					context.moveTo(lastPoint.getX(), lastPoint.getY());
					context.lineTo(point.getX(), point.getY());
					context.stroke();
				}
				lastPoint = point;
			}
		}

		if (mode == GeoGraphDrawMode.POINT && (style == GraphStyle.INTERPOLATE || style == GraphStyle.POINT)) {
			for (Point point : transformedPoints) {
				if (point != null && symbol != null && symbolSize != null) {
					// The helper is given half the symbol size, e.g. size 8 gives 4.
					Double scale = symbolSize * 0.5;
					StyledPointDrawHelper.drawStyledPoint(context, point, symbol, scale, fillStyle != null);
				}
			}
		}
	}

	private void drawVectorDataSets(List<GeoDataSet> geoDataSets, TransformationMatrix absToDrawing) throws IOException {
		// A null list draws nothing.
		for (int dataSetIndex = 0; geoDataSets != null && dataSetIndex < geoDataSets.size(); dataSetIndex++) {
			GeoDataSet geoDataSet = geoDataSets.get(dataSetIndex);
			ResultSet normalResultSet = TransformationFactory.getResultSet(bv, geoDataSet);
			String vectorDataSetId = geoDataSet.getVectorDataSetId();
			// Throws ClassCastException if the id names a shape that is not a GeoDataSet.
			GeoDataSet vectorDataSet = (GeoDataSet) (Object) bv.getShape(vectorDataSetId);
			ResultSet vectorResultSet = vectorDataSet != null ? TransformationFactory.getResultSet(bv, vectorDataSet)
					: null;

			if (normalResultSet != null && vectorResultSet != null) {
				DataPoint[] normalDataPoints = normalResultSet.getData();
				DataPoint[] vectorDataPoints = vectorResultSet.getData();

				// Pairs the n-th point of each set by index. Surplus vector points are ignored,
				// and points with no counterpart are skipped.
				for (int n = 0; n < normalDataPoints.length; n++) {
					DataPoint normalDataPoint = normalDataPoints[n];
					DataPoint vectorDataPoint = n < vectorDataPoints.length ? vectorDataPoints[n] : null;

					if (normalDataPoint != null && vectorDataPoint != null) {
						drawVector(vectorDataSet, normalDataPoint, vectorDataPoint, absToDrawing);
					}
				}
			}
		}
	}

	private void drawVector(GeoDataSet vectorDataSet, DataPoint p1, DataPoint p2, TransformationMatrix absToDrawing)
			throws IOException {
		// A null component array counts as empty, so the missing coordinates below become 0.0.
		final Double[] v1 = p1.getV() != null ? p1.getV() : new Double[0];
		final Double[] v2 = p2.getV() != null ? p2.getV() : new Double[0];
		if (v1.length < 3 || v2.length < 3)
			log.warn("Vector result set has less than three components; this will not work as desired...");
		Double x1 = v1.length >= 2 ? v1[1] : 0.0;
		Double y1 = v1.length >= 3 ? v1[2] : 0.0;
		Double x2 = v2.length >= 2 ? v2[1] : 0.0;
		Double y2 = v2.length >= 3 ? v2[2] : 0.0;
		Point first = absToDrawing.transform(x1, y1);
		Point second = absToDrawing.transform(x2, y2);
		IPdfRenderContext context = bv.getCtx();

		// The line takes its stroke style from the vector data set, not from the data set holding
		// the start points.
		StrokeStyle strokeStyle = vectorDataSet.getStrokeStyle();
		context.setStrokeStyle(strokeStyle);

		context.moveTo(first.getX(), first.getY());
		context.lineTo(second.getX(), second.getY());
		context.stroke();
	}

	private void drawGeoGraphLegend(GeoGraph geoGraph) throws Exception {
		final IPdfRenderContext context = bv.getCtx();
		try {
			context.save();

			Point p1 = geoGraph.getLegendPointOne();
			Point p2 = geoGraph.getLegendPointTwo();
			// p1 gives the left edge and p2 the top edge of the legend. The header is drawn at the
			// top-left corner, and the table starts below it.
			double legendWidth = p2.getX() - p1.getX();
			double headerHeight = drawGeoGraphLegendText(geoGraph.getLegendHeader(),
					new Point(p1.getX(), p2.getY()),
					legendWidth);

			TableHelper tableHelper = new TableHelper(p1.getX(), p2.getY() - headerHeight, geoGraph.getLegendColumns(),
					legendWidth / geoGraph.getLegendColumns());

			List<GeoDataSet> geoDataSets = geoGraph.getDataSets();
			for (GeoDataSet geoDataSet : geoDataSets) {
				if (geoDataSet.getShowInLegend() && geoDataSet.getLegendText() != null) {
					final RenderProperties rp = new RenderProperties(geoDataSet.getStrokeStyle(), null, null,
							geoDataSet.getSymbol(),
							geoDataSet.getSymbolSize(),
							geoDataSet.getFillStyle());

					// The inner save/restore undoes the translation, so each cell position is
					// computed in untranslated coordinates.
					context.save();
					try {
						// Each cell is shifted 30 units right, and the text width is reduced by
						// the same 30 so the text stays within the column.
						context.translateAndRotate(tableHelper.getX() + 30, tableHelper.getY(), 0.0);
						drawDataSetLegendLine(geoDataSet.getLegendText().getFontSize(), geoDataSet.getStyle(), rp);
						tableHelper.next(drawGeoGraphLegendText(geoDataSet.getLegendText(), new Point(0, 0),
								tableHelper.getWidth() - 30.0));
					} finally {
						context.restore();
					}
				}
			}
		} finally {
			context.restore();
		}
	}

	/**
	 * Returns the height of the drawn text. A null text returns 0.0 and so takes no space.
	 */
	private double drawGeoGraphLegendText(Text text, Point p, Double width) throws Exception {
		if (text != null) {
			try {
				bv.setConstraintRefs(text.getConstraintRefs());

				RichtextPdfRenderer rr = new RichtextPdfRenderer(bv.getCtx());
				rr.setBaseVisitor(bv);
				rr.setAlignment(Alignment.TOP_LEFT);
				rr.setColor(text.getColor().toString());
				rr.setFont(text.getFont());
				rr.setFontSize(text.getFontSize());
				rr.setLineSkip(text.getLineSkip());
				rr.setLineBreakWidth(width);

				text.getText().accept(rr);
				rr.drawMe(p);

				return rr.getOffsetHeight();
			} finally {
				// The constraint refs apply only while this text renders and are cleared even if
				// rendering throws.
				bv.setConstraintRefs(null);
			}
		}
		return 0.0;
	}

	@Override
	public void visit(CategoryGraph categoryGraph) throws Exception {

		IPdfRenderContext context = bv.getCtx();

		try {
			context.save();

			Point p1 = categoryGraph.getP1();
			Point p2 = categoryGraph.getP2();

			// The ranges are indexed like the ordinates and computed before any drawing, because
			// the axes and every data set pass use them.
			DisplayRange[] yRanges = new DisplayRange[categoryGraph.getOrdinates().size()];
			for (int i = 0; i < categoryGraph.getOrdinates().size(); i++) {
				yRanges[i] = CategoryRangeHelper.getYRange(bv, categoryGraph, i);
			}

			// Drawing order sets the stacking: grid and axes first, then data, captions and the
			// legend on top.
			drawVerticalGridLines(categoryGraph);

			List<Axis> ordinates = categoryGraph.getOrdinates();
			AxisVisibility otherAxisVisibility = AxisVisibility.VISIBLE_MIN;
			drawYAxesWithGrid(p1, p2, ordinates, yRanges, otherAxisVisibility, true);
			drawAbscissa(categoryGraph);

			// Every data set is drawn once for each ordinate, each time scaled by that ordinate's
			// transformation.
			for (int yAxisIndex = 0; yAxisIndex < ordinates.size(); yAxisIndex++) {
				Axis yAxis = ordinates.get(yAxisIndex);
				ComponentTransformation yTransformation = TransformationFactory
						.getComponentTransformation(p1.getY(), p2.getY(), yAxis, yRanges[yAxisIndex]);
				List<CategoryDataSet> dataSets = categoryGraph.getDataSets();
				for (int n = 0; n < dataSets.size(); n++) {
					CategoryDataSet dataSet = dataSets.get(n);
					drawCategoryDataSet(categoryGraph, dataSet, yRanges, yTransformation);
				}
			}

			List<Caption> captions = categoryGraph.getCaptions();
			if (captions != null) {
				for (int i = 0; i < captions.size(); i++) {
					Caption caption = captions.get(i);
					visit(caption);
				}
			}

			Boolean showLegend = categoryGraph.getShowLegend();
			if (showLegend != null && showLegend) {
				drawLegend(categoryGraph);
			}
		} finally {
			context.restore();
		}
	}

	private void drawCategoryDataSet(CategoryGraph categoryGraph, CategoryDataSet categoryDataSet,
			DisplayRange[] yRanges, ComponentTransformation yTransformation) throws Exception {

		final IPdfRenderContext context = bv.getCtx();

		// ** RESULTSET: ZEITSTEMPEL, v[0], Y-WERT 1, v[1], Y-WERT 2, v[2], ... **

		String url = categoryDataSet.getUrl();
		Double dataSetMin = categoryDataSet.getMin();
		Double dataSetMax = categoryDataSet.getMax();
		TimeZone dataSetTimeZone = categoryDataSet.getTimeZone();

		Double min = ConstraintHelper.getMinByConstraint(dataSetMin, categoryDataSet);
		Double max = ConstraintHelper.getMaxByConstraint(dataSetMax, categoryDataSet);
		TimeZone timeZone = ConstraintHelper.getTimeZoneByConstraint(dataSetTimeZone, categoryDataSet);
		List<Category> categories = categoryGraph.getCategories();

		ResultSet resultSet = CategoryRangeHelper
				.getResultSet(bv, categoryDataSet, url, min, max, timeZone, categories);

		if (resultSet == null) {
			if (log.isDebugEnabled())
				log.debug("Paint ignores dataset " + categoryDataSet.getId() + " because no data is available.");
			return;
		} else {
			if (log.isDebugEnabled())
				log.debug("Paint paints dataset " + categoryDataSet.getId());
		}

		// The result info is corrected later only if this removal or the averaging changed the
		// data.
		boolean anyDataPointObsolete = GraphHelper.removeObsoleteChemicalDataPoints(resultSet);

		List<String> timeRangeIds = getTimeRangeIds(categoryDataSet);

		DataPoint[] dataPoints = resultSet.getData();

		// Handle OutputAverageValues
		Boolean outputAverageValues = categoryGraph.getOutputAverageValues();
		boolean averageCalculated = false;
		// Replaces the points with one average per time range. The averages are ordered as
		// returned by getTimeRangeIds, and groups whose id is not in that list are dropped.
		if (outputAverageValues != null && outputAverageValues && dataPoints.length > 0) {
			Map<String, List<DataPoint>> dataPointsGroupedByTimeRange = new HashMap<String, List<DataPoint>>();

			for (int n = 0; n < dataPoints.length; n++) {
				DataPoint dataPoint = dataPoints[n];

				Double[] v = dataPoint.getV();
				Double timestamp = v[0];

				VisualTimeRange timeRange = getTimeRange(categoryDataSet, timestamp);
				String timeRangeId = timeRange.getId();

				if (!dataPointsGroupedByTimeRange.containsKey(timeRangeId)) {
					dataPointsGroupedByTimeRange.put(timeRangeId, new ArrayList<DataPoint>());
				}
				dataPointsGroupedByTimeRange.get(timeRangeId).add(dataPoint);
			}

			List<DataPoint> newDataPoints = new ArrayList<DataPoint>();
			for (String timeRangeId : timeRangeIds) {
				if (dataPointsGroupedByTimeRange.containsKey(timeRangeId)) {
					List<DataPoint> currDataPoints = dataPointsGroupedByTimeRange.get(timeRangeId);
					DataPoint currAverageDataPoint = GraphHelper.getAverageDataPoint(currDataPoints);
					newDataPoints.add(currAverageDataPoint);
				}
			}

			resultSet.setData(newDataPoints.toArray(new DataPoint[0]));

			averageCalculated = true;
		}

		if (anyDataPointObsolete || averageCalculated) {
			GraphHelper.correctResultInfo(resultSet);
			// Re-read, because the correction may have replaced the data array.
			dataPoints = resultSet.getData();
		}

		Point p1 = categoryGraph.getP1();
		Point p2 = categoryGraph.getP2();

		Double x1 = p1.getX();
		Double x2 = p2.getX();
		Double width = x2 - x1;

		// Each data point holds one value per category in v[1]..v[count], so v must have at least
		// count + 1 entries.
		int count = categories != null ? categories.size() : 0;

		for (int n = 0; n < dataPoints.length; n++) {
			DataPoint dataPoint = dataPoints[n];

			Double[] v = dataPoint.getV();

			Double timestamp = v[0];

			// Stroke, fill and symbol come from the time range of the point's timestamp, so styles
			// can change between data points.
			VisualTimeRange timeRange = getTimeRange(categoryDataSet, timestamp);

			StrokeStyle strokeStyle = timeRange.getStrokeStyle();
			FillStyle fillStyle = timeRange.getFillStyle();
			PointSymbol symbol = timeRange.getSymbol();
			StrokeStyle symbolStrokeStyle = timeRange.getSymbolStrokeStyle();
			Double symbolSize = timeRange.getSymbolSize();

			GraphStyle graphStyle = categoryDataSet.getGraphStyle();

			// LINE / INTERPOLATE
			if (strokeStyle != null && (graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.INTERPOLATE)) {
				context.setStrokeStyle(strokeStyle);

				for (int z = 0; z < count; z++) {
					Double value = v[z + 1];

					// Categories are spread evenly from x1 to x2. For example, 5 categories over
					// width 400 sit 100 apart. A single category sits at x1.
					Double x = count > 1 ? x1 + (z / (count - 1.0)) * width : x1;
					// Values within 1e-10 of zero are placed at p1's y instead of being passed
					// through the axis transformation.
					double y = Math.abs(value) < 1.0E-10 ? p1.getY() : yTransformation.transformComponent(value);

					if (z == 0) {
						context.moveTo(x, y);
					} else {
						context.lineTo(x, y);
					}
				}

				context.stroke();
			}

			// INTERPOLATE / POINT
			if (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.POINT) {

				if (symbolStrokeStyle != null) {
					context.setStrokingColor(symbolStrokeStyle.getColor());
				}

				if (fillStyle != null) {
					context.setNonStrokingColor(fillStyle.getColor());
				}

				for (int z = 0; z < count; z++) {
					double value = v[z + 1];

					Double x = count > 1 ? x1 + (z / (count - 1.0)) * width : x1;
					Double y = Math.abs(value) < 1.0E-10 ? p1.getY() : yTransformation.transformComponent(value);

					// The helper is given half the symbol size, as for geo data sets.
					StyledPointDrawHelper.drawStyledPoint(context, new Point(x, y), symbol, symbolSize * 0.5,
							fillStyle != null);
				}
			}

		}
	}

	/**
	 * The default range comes first, followed by the listed ranges in their stored order. Averaged
	 * points come out in this order.
	 */
	private List<String> getTimeRangeIds(CategoryDataSet categoryDataSet) {
		List<String> timeRangeIds = new ArrayList<String>();

		if (categoryDataSet.getDefaultTimeRange() != null) {
			timeRangeIds.add(categoryDataSet.getDefaultTimeRange().getId());
		}

		List<VisualTimeRange> timeRanges = categoryDataSet.getTimeRanges();
		if (timeRanges != null) {
			for (VisualTimeRange timeRange : timeRanges) {
				timeRangeIds.add(timeRange.getId());
			}
		}

		return timeRangeIds;
	}

}
