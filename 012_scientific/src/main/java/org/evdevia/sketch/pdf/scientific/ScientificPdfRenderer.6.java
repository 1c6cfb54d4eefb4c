package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineWrap;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.transform.NameGroupedBarInfo;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;

public class ScientificPdfRenderer implements ScientificShapeVisitor {

	private final AbstrEntitiesRenderer bv;

	/**
	 * Must be set before paintIntervalGroupedBars runs, since that method reads it for the x axis.
	 */
	private ComponentTransformation currentXTrans;
	
	protected Point currentP1, currentP2;
	
	/**
	 * Maps a data set id to extra legend text. A data set without an entry adds no height to the
	 * legend.
	 */
	protected Map<String, String> idToLegendInfo = new HashMap<String, String>();
	
	/**
	 * p1X, p1Y, p2X and p2Y hold the rectangle of the cell being drawn. The foldout helpers below
	 * change them step by step.
	 */
	private double p1X;
	
	private double p1Y;
	
	private double p2X;
	
	private double p2Y;

	private double drawAdditionalLegendString(Graph graph, DataSet dataSet, double width) throws Exception {
		String legendString = idToLegendInfo.get(dataSet.getId());
		if (legendString != null) {
			return drawLegendText(graph, legendString, width);
		}
		return 0d;
	}
	
	
	private void paintIntervalGroupedBars(List<DataSet> dataSets, Point p1,
			Point p2, Graph graph, DisplayRange[] yRanges) throws IOException {
		
		// Returning here also avoids dividing by zero when widthPerBar is computed.
		if (dataSets.size() == 0) {
			return;
		}
		Map<Double, Map<String, DataPoint>> xToPointInfo = new HashMap<Double, Map<String, DataPoint>>();
		for (DataSet dataSet : dataSets) {
			ResultSet resultSet = TransformationFactory.getResultSet(bv, dataSet);
			DataPoint[] dataPoints = resultSet.getData();
			for (DataPoint dataPoint : dataPoints) {
				if (dataPoint.getV() != null && dataPoint.getV().length > 0) {
					Double x = dataPoint.getV()[0];
					if (!xToPointInfo.containsKey(x)) {
						xToPointInfo.put(x, new HashMap<String, DataPoint>());
					}
					// If one data set has several points with the same x, the last one replaces
					// the earlier ones.
					xToPointInfo.get(x).put(dataSet.getId(), dataPoint);
				}
			}
		}
		List<Double> xList = new ArrayList<Double>(xToPointInfo.keySet());
		Collections.sort(xList);
		ComponentTransformation xTransformation = currentXTrans;
		List<ComponentTransformation> yTransformations = getYTransformations(dataSets, p1, p2, graph, yRanges);
		double xMinValue = xTransformation.getComponentMin();
		double xMaxValue = xTransformation.getComponentMax();
		for (int n=0; n < xList.size(); n++) {
			Double x = xList.get(n);
			// The range is half-open: an x equal to the axis maximum is skipped, because its slot
			// would have zero width.
			if (x >= xMinValue && x < xMaxValue) {
				double transformedX = xTransformation.transformComponent(x);
				// The last x value has no successor, so its bar slot runs up to the axis maximum.
				// Each slot otherwise ends at the next sorted x, so uneven x spacing gives uneven
				// slot widths.
				Double nextX = n < xList.size() - 1 ? xList.get(n+1).doubleValue() : xMaxValue;
				double transformedNextX = xTransformation.transformComponent(nextX);
				Double width = transformedNextX - transformedX;
				Double widthPerBar = width/dataSets.size();
				// Leave some space from the edges
				Double extraSpace;
				if (dataSets.size() == 1) {
					extraSpace = widthPerBar/4;
				} else if (dataSets.size() == 2) {
					extraSpace = widthPerBar/3;
				} else {
					extraSpace = widthPerBar/2;
				}
				Double xx0 = transformedX + extraSpace;
				Double xx1 = transformedNextX - extraSpace;
				Map<String, DataPoint> pointInfo = xToPointInfo.get(x);
				for (int z=0; z < dataSets.size(); z++) {
					DataSet dataSet = dataSets.get(z);
					if (pointInfo.containsKey(dataSet.getId())) {
						DataPoint dataPoint = pointInfo.get(dataSet.getId());
						if (dataPoint.getV() != null && dataPoint
								.getV().length >= 2 && dataPoint.getV()[1] != null) {
							// widthPerBar/width is always 1/dataSets.size(), so the bars split the
							// inset span [xx0, xx1] evenly. For example, width 60 with 3 data sets
							// gives widthPerBar 20 and extraSpace 10, so the span is 40 and each
							// bar is 40/3 wide.
							Double x0 = xx0 + z * widthPerBar/width * (xx1 - xx0);
							Double x1 = xx0 + (z+1) * widthPerBar/width * (xx1 - xx0);
							ComponentTransformation yTransformation = yTransformations.get(z);
							double y0 = yTransformation.transformComponent(0.0);
							double y1 = yTransformation.transformComponent(dataPoint.getV()[1]);
							// y0 is the canvas position of value 0, the bar's base. The nine cases
							// below clamp both ends to the canvas range and skip a bar only when
							// both ends lie beyond the same edge.
							if (y0 < yTransformation.getCanvasMin()) { 
								if (y1 < yTransformation.getCanvasMin()) {
									// Data not visible (0 and y are below minimum canvas)
									continue;
								} else if (y1 <= yTransformation.getCanvasMax()) {
									// Data partially visible (0 below canvas minimum, y in canvas range)
									y0 = yTransformation.getCanvasMin();
								} else {
									// Data partially visible (0 below canvas minimum, y above maximum)
									y0 = yTransformation.getCanvasMin();
									y1 = yTransformation.getCanvasMax();
								}
							} else if (y0 <= yTransformation.getCanvasMax()) {
								if (y1 < yTransformation.getCanvasMin()) {
									// Data partially visible (0 in canvas range, y below minimum)
									y1 = yTransformation.getCanvasMin();
								} else if (y1 <= yTransformation.getCanvasMax()) {
									// Data completely visible (0 and y are in canvas range)
								} else {
									// Data partially visible (0 in canvas range, y exceeds maximum)
									y1 = yTransformation.getCanvasMax();
								}
							} else {
								// The base and the value lie beyond opposite edges, so the bar
								// covers the whole canvas height.
								if (y1 < yTransformation.getCanvasMin()) {
									// Data partially visible (0 above canvas maximum, y below minimum)
									y0 = yTransformation.getCanvasMax();									
									y1 = yTransformation.getCanvasMin();									
								} else if (y1 <= yTransformation.getCanvasMax()) {
									// Data partially visible (0 above canvas maximum, y in canvas range)
									y0 = yTransformation.getCanvasMax();
								} else {
									// Data not visible (0 and y above canvas maximum)
									continue;
								}
							}
							// save/restore keeps each data set's stroke style and fill color from
							// leaking into the next bar.
							try {
								bv.getCtx().save();
								fillAndOrStrokeRectangle(dataSet, x0, y0, x1-x0, y1-y0);
							} finally {
								bv.getCtx().restore();
							}
						}
					}
				}
			}
		}
	}

	private void paintNameGroupedBars(List<DataSet> dataSets,
			NameGroupedBarInfo nameGroupedBarInfo, Point p1,
			Point p2, Graph graph, DisplayRange[] yRanges) throws IOException {
		
		// With no grouping info, there is no group width to lay out bars in, so nothing is drawn.
		if (dataSets.size() == 0 || nameGroupedBarInfo == null) {
			return;
		}
		Map<String, Map<String, DataPoint>> annotationToPointInfo = new HashMap<String, Map<String, DataPoint>>();
		for (int n=0; n < dataSets.size(); n++) {
			DataSet dataSet = dataSets.get(n);
			ResultSet resultSet = TransformationFactory.getResultSet(bv, dataSet);
			DataPoint[] dataPoints = resultSet.getData();
			for (int z=0; z < dataPoints.length; z++) {
				DataPoint dataPoint = dataPoints[z];
				String annotation = dataPoint.getAnn();
				if (!annotationToPointInfo.containsKey(annotation)) {
					annotationToPointInfo.put(annotation, new HashMap<String, DataPoint>());
				}
				// If one data set has several points with the same annotation, the last one
				// replaces the earlier ones.
				annotationToPointInfo.get(annotation).put(dataSet.getId(), dataPoint);
			}
		}
		List<String> annotationList = new ArrayList<String>();
		for (String annotation : annotationToPointInfo.keySet()) {
			annotationList.add(annotation);
		}
		
		// Sorting follows the renderer's locale, so group order can differ between locales.
		Locale locale = bv.getLocale();
		final Collator collator = Collator.getInstance(locale);
		Collections.sort(annotationList, new Comparator<String>() {
			@Override
			public int compare(String s1, String s2) {
				return collator.compare(s1, s2);
			}
		});
		List<ComponentTransformation> yTransformations = getYTransformations(dataSets, p1, p2, graph, yRanges);
		double canvasMin = p1.getX();
		double canvasMax = p2.getX();
		double groupWidth = (canvasMax - canvasMin)/nameGroupedBarInfo.getNumberOfGroups();
		double currGroupX = canvasMin;
		// The group is cut into bars-per-group + 1 units, and bar z spans units z+0.5 to z+1.5,
		// leaving half a unit free on each side. For example, groupWidth 100 with 3 bars gives
		// barWidth 25, bars at 12.5–37.5, 37.5–62.5 and 62.5–87.5, and 12.5 free at each edge.
		double barWidth = groupWidth/(nameGroupedBarInfo.getNumberOfBarsPerGroup() + 1);
		// Groups are laid out in collator order, and currGroupX advances once per annotation even
		// when no bar of that group is drawn.
		for (int n=0; n < annotationList.size(); n++) {
			String annotation = annotationList.get(n);
			Map<String, DataPoint> pointInfo = annotationToPointInfo.get(annotation);
			for (int z=0; z < dataSets.size(); z++) {
				DataSet dataSet = dataSets.get(z);
				if (pointInfo.containsKey(dataSet.getId())) {
					DataPoint dataPoint = pointInfo.get(dataSet.getId());
					if (dataPoint.getV() != null && dataPoint.getV().length >= 2 && dataPoint.getV()[1] != null) {
						Double x0 = currGroupX + (z+0.5) * barWidth;
						Double x1 = currGroupX + (z+1.5) * barWidth;
						ComponentTransformation yTransformation = yTransformations.get(z);
						double y0 = yTransformation.transformComponent(0.0);
						double y1 = yTransformation.transformComponent(dataPoint.getV()[1]);
						if (y0 < yTransformation.getCanvasMin()) { 
							if (y1 < yTransformation.getCanvasMin()) {
								// Data not visible (0 and y are below minimum canvas)
								continue;
							} else if (y1 <= yTransformation.getCanvasMax()) {
								// Data partially visible (0 below canvas minimum, y in canvas range)
								y0 = yTransformation.getCanvasMin();
							} else {
								// Data partially visible (0 below canvas minimum, y above maximum)
								y0 = yTransformation.getCanvasMin();
								y1 = yTransformation.getCanvasMax();
							}
						} else if (y0 <= yTransformation.getCanvasMax()) {
							if (y1 < yTransformation.getCanvasMin()) {
								// Data partially visible (0 in canvas range, y below minimum)
								y1 = yTransformation.getCanvasMin();
							} else if (y1 <= yTransformation.getCanvasMax()) {
								// Data completely visible (0 and y are in canvas range)
							} else {
								// Data partially visible (0 in canvas range, y exceeds maximum)
								y1 = yTransformation.getCanvasMax();
							}
						} else {
							if (y1 < yTransformation.getCanvasMin()) {
								// Data partially visible (0 above canvas maximum, y below minimum)
								y0 = yTransformation.getCanvasMax();									
								y1 = yTransformation.getCanvasMin();									
							} else if (y1 <= yTransformation.getCanvasMax()) {
								// Data partially visible (0 above canvas maximum, y in canvas range)
								y0 = yTransformation.getCanvasMax();
							} else {
								// Data not visible (0 and y above canvas maximum)
								continue;
							}
						}
						try {
							bv.getCtx().save();
							fillAndOrStrokeRectangle(dataSet, x0, y0, x1-x0, y1-y0);
						} finally {
							bv.getCtx().restore();
						}
					}
				}
			}
			currGroupX += groupWidth;
		}
	}

	private List<ComponentTransformation> getYTransformations(
			List<DataSet> dataSets, Point p1, Point p2, Graph graph,
			DisplayRange[] yRanges) {
		List<ComponentTransformation> yTransformations = new ArrayList<ComponentTransformation>();
		for (DataSet dataSet : dataSets) {
			ComponentTransformation yTransformation = getYTransformation(dataSet, p1, p2, graph, yRanges);
			if (yTransformation == null) {
				// Throwing here keeps the returned list index-aligned with dataSets. The painters
				// rely on this when they call yTransformations.get(z).
				throw new IllegalArgumentException("No target ordinate could be detected for dataSet " + dataSet.getId());
			}
			yTransformations.add(yTransformation);
		}
		return yTransformations;
	}
	
	
	private ComponentTransformation getYTransformation(DataSet dataSet, Point p1, Point p2, Graph graph,
			DisplayRange[] yRanges) {
		int[] targetOrdinateIndices = dataSet.getTargetOrdinates();
		// Only the first target ordinate is used, and a data set without one falls back to
		// ordinate 0.
		Integer targetOrdinateIndex = (targetOrdinateIndices != null && targetOrdinateIndices
				.length > 0) ? targetOrdinateIndices[0] : 0;
		List<Axis> ordinates = graph.getOrdinates();
		Axis targetOrdinate = (targetOrdinateIndex < ordinates.size()) ? ordinates.get(targetOrdinateIndex) : null;
		if (targetOrdinate != null) {
			// yRanges is indexed by ordinate index, so it needs an entry for every ordinate a data
			// set targets.
			DisplayRange yRange = yRanges[targetOrdinateIndex];
			ComponentTransformation yTransformation = TransformationFactory.getComponentTransformation(p1.getY(),
					p2.getY(), targetOrdinate, yRange);
			return yTransformation;
		}
		return null;
	}


	private void fillAndOrStrokeRectangle(DataSet dataSet, Double x, Double y, Double w,
			Double h) throws IOException {
		StrokeStyle lineStyle = dataSet.getLineStyle();
		if (lineStyle != null) {
			bv.getCtx().setStrokeStyle(lineStyle);		
		}
		FillStyle fillStyle = dataSet.getFillStyle();
		if (fillStyle != null && fillStyle.getColor() != null) {
			bv.getCtx().setNonStrokingColor(fillStyle.getColor());
		}
		// The rectangle is added to the path only when a fill or stroke follows, so no unpainted
		// path is left behind. If the fill style has no color, the fill uses whatever non-stroking
		// color the context already holds.
		if (lineStyle != null || fillStyle != null) {
			bv.getCtx().addRectangle(x, y, w, h);
		}
		if (lineStyle != null) {
			if (fillStyle != null) {
				bv.getCtx().fillAndStroke(FillAlgorithm.NON_ZERO_WINDING);
			} else {
				bv.getCtx().stroke();
			}
		} else if (fillStyle != null) {
			bv.getCtx().fill(FillAlgorithm.NON_ZERO_WINDING);
		}
	}

	private void drawCellFill(AbstrTableCell<?> cell) throws IOException {
		drawCellFill(cell, cell.getBackgroundColor());
	}
		
	/**
	 * Fills the current cell rectangle held in p1X..p2Y. save/restore keeps the background color
	 * from changing the later text color.
	 */
	private void drawCellFill(AbstrTableCell<?> cell, RGBAColor backgroundColor) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		ctx.save();
		try {
			ctx.setNonStrokingColor(backgroundColor);
			double w = p2X - p1X;
			double h = p2Y - p1Y;
			ctx.addRectangle(p1X, p1Y, w, h);
			ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
		} finally {
			ctx.restore();
		}
	}
		
	

	
	private void drawCellText(AbstrTableCell<?> cell, ITextEntity content) throws Exception {
		drawCellText(cell, content, cell.getFont(), cell.getFontSize(), cell.getTextColor());
	}
	
	private void drawCellText(AbstrTableCell<?> cell, ITextEntity content, Font font, double fontSize, RGBAColor textColor) throws Exception {
		// The anchor point starts at the padded bottom-left corner and moves by half or all of the
		// padded width and height, depending on the alignment. For example, with the cell spanning
		// x 0–100 and padding 5 on each side, CENTER_CENTER gives x = 5 + 90/2 = 50.
		double x = p1X + cell.getPaddingLeft();
		double y = p1Y + cell.getPaddingBottom();
		double w = p2X - (x + cell.getPaddingRight());
		double h = p2Y - (y + cell.getPaddingTop());
		
		Alignment align = cell.getAlignment();
		if (align == Alignment.BOTTOM_CENTER || align == Alignment.CENTER_CENTER || align == Alignment.TOP_CENTER) {
			x += w/2d;
		} else if (align == Alignment.BOTTOM_RIGHT || align == Alignment.CENTER_RIGHT || align == Alignment.TOP_RIGHT) {
			x += w;
		}
		if (align == Alignment.CENTER_LEFT || align == Alignment.CENTER_CENTER || align == Alignment.CENTER_RIGHT) {
			y += h/2d;
		} else if (align == Alignment.TOP_LEFT || align == Alignment.TOP_CENTER || align == Alignment.TOP_RIGHT) {
			y += h;
		}
		
		IPdfRenderContext ctx = bv.getCtx();
		RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(bv.getCtx());
		richtextRenderer.setBaseVisitor(bv);
		richtextRenderer.setAlignment(cell.getAlignment());
		richtextRenderer.setFont(font);
		richtextRenderer.setFontSize(fontSize);
		richtextRenderer.setLineSkip(cell.getLineSkip());
		if (textColor != null) {
			richtextRenderer.setColor(textColor.toString());
		}
		if (cell.getLineWrap() != null && cell.getLineWrap().equals(LineWrap.BETWEEN_WORDS)) {
			// The wrap width is the full cell width, without the padding taken off.
			richtextRenderer.setLineBreakWidth(Math.abs(p2X-p1X));
		}
		
		// For a RichtextTableCell, the renderer's constraint refs are swapped for the cell's while
		// the content is visited. The finally block puts the old refs back even if accept throws.
		boolean replaceWildcards = cell instanceof RichtextTableCell;
		List<AbstrConstraintRef> oldConstraintRefs = null;
		try {
			if (replaceWildcards) {
				oldConstraintRefs = bv.getConstraintRefs();
				bv.setConstraintRefs(cell.getConstraintRefs());
			}
			content.accept(richtextRenderer);
		} finally {
			if (replaceWildcards) {
				bv.setConstraintRefs(oldConstraintRefs);
			}
		}
		
		// Clipping to the cell rectangle keeps text that is too long or rotated inside the cell.
		try {
			ctx.save();
			ctx.addRectangle(p1X, p1Y, p2X - p1X, p2Y - p1Y);
			ctx.clip(FillAlgorithm.NON_ZERO_WINDING);
			if (cell.getAngle() != 0) {
				// Render rotated text
				double angleRadians = Math.toRadians(cell.getAngle());
				// For rotated text, the origin is moved to the anchor point first so the text
				// rotates about it, and it is then drawn at 0,0.
				ctx.translateAndRotate(x, y, angleRadians);
				richtextRenderer.drawMe(0d, 0d);
			} else {
				richtextRenderer.drawMe(x, y);
			}
		} finally {
			ctx.restore();
		}
	}
	
	/**
	 * In a vertical foldout, rows go down from the top (p2Y) and columns go right. In a horizontal
	 * foldout, the axes are swapped: rows go right from p1X and columns go down from p2Y.
	 */
	private void initialize2YForRowLoop(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			p2Y = currentP2.getY();
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p1X = currentP1.getX();
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}

	
	private void initialize1XForColumnLoop(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			p1X = currentP1.getX();
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p2Y = currentP2.getY();
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}


	/**
	 * Collapses the cell to zero width at its start edge before the column width is added.
	 */
	private void initialize2XForCellRender(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			p2X = p1X;
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p1Y = p2Y;
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}


	private void increment2XByCellWidth(Table table, FoldoutDirection foldoutDirection, int column) {
		if (isVerticalFoldout(foldoutDirection)) {
			p2X += getColumnWidth(table, foldoutDirection, column);
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p1Y -= getColumnWidth(table, foldoutDirection, column);
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}


	/**
	 * Collapses the cell to zero height at its start edge before the row height is applied.
	 */
	private void initialize1YForCellRender(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			p1Y = p2Y;
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p2X = p1X;
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}


	/**
	 * In a vertical foldout, rows grow downward, so p1Y decreases. In a horizontal foldout, a row
	 * becomes a column and p2X grows to the right.
	 */
	private void decrement1YByCellHeight(Table table,
			FoldoutDirection foldoutDirection, int row) {
		if (isVerticalFoldout(foldoutDirection)) {
			p1Y -= getRowHeight(table, foldoutDirection, row);
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p2X += getRowHeight(table, foldoutDirection, row);
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}


	/**
	 * Moves the start edge to the end of the cell just drawn, so the next cell starts there.
	 */
	private void increment1XToEndOfCell(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			p1X = p2X;
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p2Y = p1Y;
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}	
	}


	/**
	 * In a horizontal foldout, columns run downward, so p2Y decreases.
	 */
	private void increment1XByColumnWidth(Table table,
			FoldoutDirection foldoutDirection, int column) {
		if (isVerticalFoldout(foldoutDirection)) {
			p1X += getColumnWidth(table, foldoutDirection, column);
		} else if (isHorizontalFoldout(foldoutDirection)) {
			p2Y -= getColumnWidth(table, foldoutDirection, column);
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}


}
