package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.entities.helpers.StyledPointDrawHelper;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.transform.DataSetInfo;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;

/**
 * Renders scientific shapes such as graphs with their axes, grids, data sets,
 * captions and legends into a PDF render context.
 */
public class ScientificPdfRenderer implements ScientificShapeVisitor {
	/**
	 * Lays out legend entries in columns, moving down by the tallest entry
	 * of a row once all columns of that row are filled.
	 */
	private static class TableHelper {
		private final double startX;
		private double y;
		private double maxHeight = 0.0;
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
		 * The row advances by its tallest entry only after all columns are filled. With 2 columns
		 * and heights 10 and 14, y drops by 14 after the second entry.
		 */
		public void next(double height) {
			maxHeight = Math.max(maxHeight, height);
			column++;
			if (column >= columns) {
				column = 0;
				y -= maxHeight;
				maxHeight = 0.0;
			}
		}
	}

	private final AbstrEntitiesRenderer bv;
	
	protected int currentOrdinateIndex;
	private ComponentTransformation currentXTrans;
	private ComponentTransformation currentYTrans;
	private boolean isClippedContext;

	protected DisplayRange currentRange;
	
	protected Point currentP1;
	protected Point currentP2;
	
	protected Graph currentGraph;
	protected Point currentGridDelta;
	private boolean currentLogMinIsZero;
	private AxisVisibility currentOtherAxisVisibility;

	protected BoundingBox currentBoundingBoxWithAxes;
	
	protected Map<String, String> idToLegendInfo = new HashMap<String, String>();
	
	private DataSetInfo dataSetInfo; 
	
	@Override
	public void visit(final Graph graph) throws Exception {
		IPdfRenderContext ctx = bv.getCtx();
		// Legend information is kept per graph, so entries from an earlier graph must not carry
		// over.
		idToLegendInfo.clear();
		currentGraph = graph;
		ctx.save();
		try {
			Point p1 = graph.getP1();
			Point p2 = graph.getP2();
			double w = p2.getX() - p1.getX();
			double h = p2.getY() - p1.getY();

			List<DataSet> dataSets = graph.getDataSets();
			dataSetInfo = TransformationFactory.inspectDataSets(bv, dataSets);
			
			DisplayRange xRange = TransformationFactory.getXRange(bv, graph);
			DisplayRange[] yRanges = new DisplayRange[graph.getOrdinates().size()];
			for (int i = 0; i < graph.getOrdinates().size(); i++)
				yRanges[i] = TransformationFactory.getYRange(bv, graph, i);
			
			Point p3 = new Point(graph.getP2().getX(), graph.getP1().getY());
			Point p4 = new Point(graph.getP1().getX(), graph.getP2().getY());
			
			Axis xAxis = graph.getAbscissa();
			// paint gridMetric
			if (xAxis.getGridMetric() != null) {
				// For an inverse range the grid runs from p3 back to p1, so grid lines follow the
				// reversed value order.
				if (xRange.isInverse()) {
					currentP1 = p3;
					currentP2 = p1;
				}
				else {
					currentP1 = p1;
					currentP2 = p3;
				}
				// The grid delta for the abscissa grid points from the bottom edge toward the top
				// edge.
				currentGridDelta = new Point(p4.getX() - p1.getX(), p4.getY() - p1.getY());
				currentRange = xRange;
				currentOrdinateIndex = -1;
				if (graph.getOrdinates().size() > 0)
					currentOtherAxisVisibility = graph.getOrdinates().get(0).getVisibility();
				else
					currentOtherAxisVisibility = null;
				visit(xAxis.getGridMetric());				
			}

			List<Axis> ordinates = graph.getOrdinates();
			AxisVisibility otherAxisVisibility = xAxis.getVisibility();
			drawYAxesWithGrid(p1, p2, ordinates, yRanges, otherAxisVisibility, false);
			
			// draw abscissa axis
			currentRange = xRange;
			currentOrdinateIndex = -1;
			currentOtherAxisVisibility = null;

			// maybe draw lower abscissa axis
			currentP1 = p1;
			currentP2 = p3;
			if (xAxis.getVisibility() == AxisVisibility.VISIBLE_MIN || xAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				currentGridDelta = new Point(p4.getX() - p1.getX(), p4.getY() - p1.getY());
				visit(xAxis);
			}
			else
				// default invisible
				drawAxisLine(xAxis);

			// maybe draw upper abscissa axis
			currentP1 = p4;
			currentP2 = p2;
			if (xAxis.getVisibility() == AxisVisibility.VISIBLE_MAX || xAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				// The upper axis uses the opposite delta from the lower one, pointing from the top
				// edge back down.
				currentGridDelta = new Point(p1.getX() - p4.getX(), p1.getY() - p4.getY());
				visit(xAxis);
			}
			else
				// default invisible
				drawAxisLine(xAxis);

			// When name-grouped data sets exist, only the name-grouped bars are painted. The
			// interval bars and per-ordinate data set passes are skipped.
			if (dataSetInfo.getNameGroupedDataSets().size() > 0) {
				paintNameGroupedBars(dataSetInfo.getNameGroupedDataSets(), dataSetInfo.getNameGroupedBarInfo(), p1, p2, graph, yRanges);
			}
			else {
												
				currentXTrans = TransformationFactory.getComponentTransformation(p1.getX(), p2.getX(), xAxis, xRange);
	
				paintIntervalGroupedBars(dataSetInfo.getIntervalDataSets(), p1, p2, graph, yRanges);
				// paint data sets
				ctx.save();
				try {
					ctx.addRectangle(p1.getX(), p1.getY(), w, h);
					ctx.clip(FillAlgorithm.NON_ZERO_WINDING);
					isClippedContext = true;
					for (int i = 0; i < graph.getOrdinates().size(); i++) {
						Axis yAxis = graph.getOrdinates().get(i);
						currentOrdinateIndex = i;
						currentYTrans = TransformationFactory.getComponentTransformation(p1.getY(), p2.getY(), yAxis, yRanges[i]);
						for (int j = 0; j < graph.getDataSets().size(); j++) {
							DataSet ds = graph.getDataSets().get(j);
							visit(ds);
						}
					}
				} finally {
					ctx.restore();
				}
				isClippedContext = false;

				// paint data sets again outside the clipping region
				for (int i = 0; i < graph.getOrdinates().size(); i++) {
					Axis yAxis = graph.getOrdinates().get(i);
					currentOrdinateIndex = i;
					currentYTrans = TransformationFactory.getComponentTransformation(p1.getY(), p2.getY(), yAxis, yRanges[i]);
					for (int j = 0; j < graph.getDataSets().size(); j++) {
						DataSet ds = graph.getDataSets().get(j);
						visit(ds);
					}
				}
			}
			
			// paint captions
			List<Caption> captions = graph.getCaptions();
			if (captions != null) {
				for (Caption caption : captions)
					visit(caption);
			}
			
			// paint legend
			if (graph.isShowLegends()) {
				// The legend table starts below the header when a non-empty header is drawn.
				double y = graph.getLegendP1().getY();
				if (graph.getLegendHeader() != null && graph.getLegendHeader().length() > 0) {
					RichtextPdfRenderer legendText = new RichtextPdfRenderer(bv.getCtx());
					legendText.setBaseVisitor(bv);
					legendText.setFont(graph.getLegendFont());
					legendText.setFontSize(graph.getLegendFontSize());
					legendText.setLineSkip(graph.getLegendLineSkip());
					legendText.setLineBreakWidth(graph.getLegendWidth());
					legendText.setValign("top");
					legendText.visit(new SimpleText(graph.getLegendHeader()));
					legendText.drawMe(graph.getLegendP1().getX(), y);
					y -= legendText.getOffsetHeight();
				}
				final TableHelper tableHelper = new TableHelper(graph.getLegendP1().getX(), y, graph.getLegendColumns(),
						graph.getLegendWidth() / graph.getLegendColumns());
				
				int numberOfDataSetsWithDisplayRules = 0;
				for (DataSet dataSet : dataSets) {
					final List<AbstrDisplayRule<Double>> displayRules = dataSet.getDisplayRules();
					// Counts data sets having at least one display rule. This decides whether
					// display-rule entries are prefixed with the data set label.
					numberOfDataSetsWithDisplayRules += (displayRules != null && displayRules.size() != 0) ? 1 : 0;
				}
				
				for (DataSet ds : dataSets) {
					// A null showInLegend counts as shown. Only an explicit false skips the entry.
					if (ds.isShowInLegend() != null && ds.isShowInLegend() == false)
						continue;
					ResultInfo ri = TransformationFactory.getResultSet(bv, ds).getResultInfo();
					if (ds.getDisplayRules() == null || ds.getDisplayRules().size() == 0) {
						ctx.save();
						try {
							// The entry origin is 30 units right of the column start. The legend
							// symbol is drawn at x -30 to -5 left of it, and the text width is
							// reduced by the same 30.
							ctx.translateAndRotate(tableHelper.getX() + 30.0, tableHelper.getY(), 0.0);
							RenderProperties renderProperties = GraphHelper.getDefaultRenderProperties(ds);
							drawDataSetLegendLine(graph.getLegendFontSize(), ds.getGraphStyle(), renderProperties);
							String txt;
							if (ds.isShowMinMax()) {
								// Integer instance with fraction digits raised to minmaxPrecision;
								// grouping is off so values print without thousands separators.
								NumberFormat nf = NumberFormat.getIntegerInstance(bv.getLocale());
								nf.setMaximumFractionDigits(ds.getMinmaxPrecision());
								nf.setGroupingUsed(false);
								StringBuilder sb = new StringBuilder();
								sb.append(ds.getLabel());
								if (ds.getDataMapping() == DataMapping.PARAMETRIZED) {
									Double xmin = null;
									Double xmax = null;
									Double ymin = null;
									Double ymax = null;
									// For PARAMETRIZED data, components after index 0 are read as
									// (x, y) pairs. With 5 components the pairs are (1,2) and
									// (3,4); with 4 the trailing component 3 is ignored.
									for (int i = 1; i + 1 < ri.getComponents().length; i += 2) {
										ComponentInfo rc;
										rc = ri.getComponents()[i];
										// A null running value takes the component's value even if
										// that is null too. A null component value never replaces
										// a value already found.
										if (xmin == null || (rc.getMin() != null && rc.getMin() < xmin))
											xmin = rc.getMin();
										if (xmax == null || (rc.getMax() != null && rc.getMax() > xmax))
											xmax = rc.getMax();
										rc = ri.getComponents()[i + 1];
										if (ymin == null || (rc.getMin() != null && rc.getMin() < ymin))
											ymin = rc.getMin();
										if (ymax == null || (rc.getMax() != null && rc.getMax() > ymax))
											ymax = rc.getMax();
									}
									sb.append(", min=(");
									sb.append(xmin == null ? "-" : nf.format(xmin.doubleValue()));
									sb.append(",");
									sb.append(ymin == null ? "-" : nf.format(ymin.doubleValue()));
									sb.append("), max=(");
									sb.append(xmax == null ? "-" : nf.format(xmax.doubleValue()));
									sb.append(",");
									sb.append(ymax == null ? "-" : nf.format(ymax.doubleValue()));
									sb.append(")");
								}
								else {
									Double min = null;
									Double max = null;
									for (int i = 1; i < ri.getComponents().length; i ++) {
										ComponentInfo rc;
										rc = ri.getComponents()[i];
										if (min == null || (rc.getMin() != null && rc.getMin() < min))
											min = rc.getMin();
										if (max == null || (rc.getMax() != null && rc.getMax() > max))
											max = rc.getMax();
									}
									if (min != null) {
										sb.append(", min=");
										sb.append(nf.format(min.doubleValue()));
									}
									if (max != null) {
										sb.append(", max=");
										sb.append(nf.format(max.doubleValue()));
									}
								}
								txt = sb.toString();
							}
							else {
								txt = ds.getLabel();
							}
							double height = drawLegendText(graph, txt, tableHelper.getWidth() - 30.0);
							// Moves below the drawn text so the additional legend string follows
							// it. Both heights go into the row height.
							ctx.translateAndRotate(0.0, -height, 0.0);
							height += drawAdditionalLegendString(graph, ds, h);
							tableHelper.next(height);
						}
						finally
						{
							ctx.restore();
						}
					}
					else {
						// one legend entry per display rule
						for (AbstrDisplayRule abstrDisplayRule : ds.getDisplayRules()) {
							ctx.save();
							try {
								ctx.translateAndRotate(tableHelper.getX() + 30.0, tableHelper.getY(), 0.0);
								DataSetDisplayRule displayRule = (DataSetDisplayRule) abstrDisplayRule;
								RenderProperties displayRuleRenderProperties = GraphHelper.getRenderPropertiesForDisplayRule(ds, displayRule);
								drawDataSetLegendLine(graph.getLegendFontSize(), ds.getGraphStyle(),displayRuleRenderProperties);
								String resultPropertyKey = displayRule.getResultPropertyKey(); 
								// "?" stays as the label when no result property key equals the
								// rule's key.
								String resultPropertyLabel = "?";
								if(ri.getProperties() != null) {
									for(int z=0; z<ri.getProperties().length; z++) {
										if(ri.getProperties()[z].getKey() != null && ri.getProperties()[z].getKey().equals(resultPropertyKey)) {
											resultPropertyLabel = ri.getProperties()[z].getLabel();
											break;
										}
									}
								}
								String text;
								// A single data set with display rules shows only the property
								// label. Otherwise "label – property" is used with an en dash.
								if (numberOfDataSetsWithDisplayRules <= 1) {
									text = resultPropertyLabel;
								}
								else {
									text = ds.getLabel() + " " + (char) 0x2013 + " " + resultPropertyLabel;
								}
								tableHelper.next(drawLegendText(graph, text, tableHelper.getWidth() - 30.0));
							} finally {
								ctx.restore();
							}
						}
					}
				}
			}
		}
		finally
		{
			// Clears all per-graph state after the context restore, so later shapes never pick up
			// this graph's ranges, points or transformations.
			ctx.restore();
			currentOrdinateIndex = -1;
			currentOtherAxisVisibility = null;
			currentXTrans = null;
			currentYTrans = null;
			currentRange = null;
			currentP1 = null;
			currentP2 = null;
			currentGridDelta = null;
			currentBoundingBoxWithAxes = null;
		}
	}

	private void drawYAxesWithGrid(Point p1, Point p2, List<Axis> ordinates, DisplayRange[] displayRanges, 
			AxisVisibility otherAxisVisibility, boolean logMinIsZero) throws Exception {

		double leftIndent = 0.0, rightIndent = 0.0;
		
		// The bounding box starts as the plot rectangle and is reset at the end of every graph.
		currentBoundingBoxWithAxes = new BoundingBox(p1.getX(), p1.getY(), p2.getX(), p2.getY());

		Point p3 = new Point(p2.getX(), p1.getY());
		Point p4 = new Point(p1.getX(), p2.getY());
		
		for (int n = 0; n < ordinates.size(); n++) {
			currentOrdinateIndex = n;
			currentRange = displayRanges[n];
			currentOtherAxisVisibility = otherAxisVisibility;
			currentLogMinIsZero = logMinIsZero;
			Axis yAxis = ordinates.get(n);

			// Only the first ordinate draws a grid, so several ordinates never overlay their
			// grids.
			if (n == 0 && yAxis.getGridMetric() != null) {
				currentGridDelta = new Point(p3.getX() - p1.getX(), p3.getY() - p1.getY());
				if (currentRange.isInverse()) {
					currentP1 = p4;
					currentP2 = p1;
				}
				else {
					currentP1 = p1;
					currentP2 = p4;
				}
				visit(yAxis.getGridMetric());
			}

			// maybe draw left ordinate axis
			if (yAxis.getVisibility() == AxisVisibility.VISIBLE_MIN || yAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				currentGridDelta = new Point(p3.getX() - p1.getX(), p3.getY() - p1.getY());
				if (leftIndent == 0.0) {
					currentP1 = p1;
					currentP2 = p4;
				}
				else {
					// Additional left axes are shifted by exactly leftIndent units along
					// currentGridDelta. The first left axis sits on the plot edge, and each later
					// one sits 30 units further along.
					double ld = Math.hypot(currentGridDelta.getX(), currentGridDelta.getY());
					double fac = leftIndent / ld;
					currentP1 = new Point(p1.getX() + fac * currentGridDelta.getX(), p1.getY() + fac * currentGridDelta.getY());
					currentP2 = new Point(p4.getX() + fac * currentGridDelta.getX(), p4.getY() + fac * currentGridDelta.getY());
				}
				leftIndent += 30.0;
				visit(yAxis);
			}

			// maybe draw right ordinate axis
			if (yAxis.getVisibility() == AxisVisibility.VISIBLE_MAX || yAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				currentGridDelta = new Point(p1.getX() - p3.getX(), p1.getY() - p3.getY());
				// The last ordinate's right axis always sits on the plot edge. Earlier ones are
				// shifted by rightIndent against currentGridDelta, which grows by 30 per right
				// axis drawn.
				if (n == ordinates.size() - 1) {
					currentP1 = p3;
					currentP2 = p2;
				}
				else {
					double ld = Math.hypot(currentGridDelta.getX(), currentGridDelta.getY());
					double fac = rightIndent / ld;
					currentP1 = new Point(p3.getX() - fac * currentGridDelta.getX(), p3.getY() - fac * currentGridDelta.getY());
					currentP2 = new Point(p2.getX() - fac * currentGridDelta.getX(), p2.getY() - fac * currentGridDelta.getY());
				}
				rightIndent += 30.0;
				visit(yAxis);
			}
		}

		if (ordinates.size() > 0) {
			Axis yAxis = ordinates.get(0);
			// maybe draw left ordinate axis
			if (leftIndent == 0.0) {
				currentP1 = p1;
				currentP2 = p4;
				drawAxisLine(yAxis);
			}
			
			// maybe draw right ordinate axis
			if (rightIndent == 0.0) {
				currentP1 = p3;
				currentP2 = p2;
				drawAxisLine(yAxis);
			}
		}
	}

	private void drawDataSetLegendLine(double legendFontSize, GraphStyle graphStyle,
			RenderProperties renderProperties) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		double lineY;
		// The fill box spans -0.1 to -0.6 font sizes. With font size 10 it runs from y -1 to -6;
		// without a fill the line sits at -3.7.
		if (renderProperties.getFillStyle() != null && graphStyle != GraphStyle.POINT) {
			ctx.setNonStrokingColor(renderProperties.getFillStyle().getColor());
			double y = legendFontSize * -0.1;
			ctx.moveTo(-30.0, y);
			ctx.lineTo(-5.0, y);
			double yb = legendFontSize * -0.6;
			ctx.lineTo(-5.0, yb);
			ctx.lineTo(-30.0, yb);
			ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
			lineY = legendFontSize * -0.1;
		}
		else {
			lineY = legendFontSize * -0.37;
		}
		if (renderProperties.getStrokeStyle() != null && graphStyle != GraphStyle.POINT) {
			ctx.setStrokeStyle(renderProperties.getStrokeStyle());
			ctx.moveTo(-30.0, lineY);
			ctx.lineTo(-5.0, lineY);
			ctx.stroke();
		}
		// Symbols are drawn only for INTERPOLATE and POINT styles, and only when a stroke style
		// exists. POINT style draws neither the box nor the line.
		if (renderProperties.getStrokeStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.POINT)) {
			ctx.setStrokeStyle(renderProperties.getStrokeStyle());
			boolean doFill = renderProperties.getSymbolFillStyle() != null;
			if (doFill) {
				ctx.setNonStrokingColor(renderProperties.getSymbolFillStyle().getColor());
			}
			if (renderProperties.getSymbol() != null && renderProperties.getSymbolSize() != null) {
				double scale = renderProperties.getSymbolSize() * 0.5;
				// The symbol is centred at x -17.5, halfway between -30 and -5. It is scaled to
				// half the symbol size.
				StyledPointDrawHelper.drawStyledPoint(ctx, new Point(-17.5, lineY), renderProperties.getSymbol(), scale, doFill);
			}
		}
	}
	
	/**
	 * @return The height of the text block
	 */
	private double drawLegendText(Graph graph, String txt, double width) throws Exception {
		RichtextPdfRenderer legendText = new RichtextPdfRenderer(bv.getCtx());
		legendText.setBaseVisitor(bv);
		legendText.setFont(graph.getLegendFont());
		legendText.setFontSize(graph.getLegendFontSize());
		legendText.setLineSkip(graph.getLegendLineSkip());
		legendText.setLineBreakWidth(width);
		legendText.setValign("top");
		legendText.visit(new SimpleText(txt));
		legendText.drawMe(0.0, 0.0);
		return legendText.getOffsetHeight(); 
	}
	
}
