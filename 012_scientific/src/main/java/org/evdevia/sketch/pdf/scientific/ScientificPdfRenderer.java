package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.geom.DoublePoint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.entities.helpers.StyledPointDrawHelper;
import org.evdevia.sketch.pdf.scientific.axis.AxisDrawHelper;
import org.evdevia.sketch.pdf.scientific.caption.CaptionHelper;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.i18n.PdfScientificShapesI18n;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.pdf.scientific.util.GridDrawHelper;
import org.evdevia.sketch.pdf.scientific.util.IDisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.LinearInterpStateMachine;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.transform.DataSetInfo;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.util.aop.i18n.Messages;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScientificPdfRenderer implements ScientificShapeVisitor {
	private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);
	private static final Logger queryLog = LoggerFactory.getLogger("org.evdevia.sketch.pdf.scientific.ScientificPdfRenderer_queryLog");

	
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
	private final Map<String, List<RemoteRichtext>> richtextResultSets;
	private final Map<String, String> cellIdToUrl;
	private final Map<String, ITextEntity> richtexts;
	private final NumberFormat timestampNf;
	private RemoteRichtext currentTime;
	private double p1X;
	private double p1Y;
	private double p2X;
	private double p2Y;
	private DataSetInfo dataSetInfo;
	
	
	public ScientificPdfRenderer(AbstrEntitiesRenderer bv) {
		this.bv = bv;
		// Registering as an extension lets bv route scientific shapes to this visitor.
		this.bv.setExtension(ScientificShapeVisitor.class, this);
		richtextResultSets = new HashMap<String, List<RemoteRichtext>>();
		cellIdToUrl = new HashMap<String, String>();
		richtexts = new HashMap<String, ITextEntity>();
		currentOrdinateIndex = -1;
		// US locale with grouping off keeps output machine-readable. Example: 1234567.5 formats as
		// "1234567.5", not "1,234,567.5".
		timestampNf = NumberFormat.getNumberInstance(Locale.US);
		timestampNf.setMaximumIntegerDigits(12);
		timestampNf.setMaximumFractionDigits(12);
		timestampNf.setGroupingUsed(false);
	}
	
	public Messages getMessages() {
		return PdfScientificShapesI18n.getMessages(bv.getLocale());
	}
	public String getNotAvailableShort() {
		return getMessages().getString("table.notAvailableShort");
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return bv;
	}

	

	protected void drawAxisLine(final Axis axis) throws IOException {
		// Dash, colour and cap are reset explicitly so styles left by earlier datasets do not
		// affect the axis line.
		bv.getCtx().setDashPattern(LineDashStyle.SOLID, 0);
		bv.getCtx().setLineWidth(axis.getTickLineWidth());
		bv.getCtx().setStrokingColor(RGBAColor.fromCss("black"));
		bv.getCtx().setLineCap(LineCapStyle.SQUARE);
		bv.getCtx().moveTo(currentP1.getX(), currentP1.getY());
		bv.getCtx().lineTo(currentP2.getX(), currentP2.getY());
		bv.getCtx().stroke();
	}

	// ########################### Visitors ########################################

	public void visit(Axis axis) throws Exception {
		AxisDrawHelper.drawAxis(axis, bv, currentRange, bv.getCtx(), dataSetInfo, currentP1, currentP2, currentGridDelta, currentBoundingBoxWithAxes, bv.getLocale(), false, currentLogMinIsZero, false);
	}

	public void visit(GridMetric gridMetric) throws IOException {
		GridDrawHelper.drawGrid(gridMetric, bv, currentRange, currentOtherAxisVisibility, currentP1, currentP2, currentGridDelta);
	}

	/**
	 * Display rules draw nothing when visited on their own.
	 */
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
	}
	
	public void visit(TableCellDisplayRule tableCellDisplayRule) throws Exception {
	}

	public void visit(Caption caption) throws Exception {
		CaptionHelper.drawCaption(caption, bv, currentBoundingBoxWithAxes);
	}

	
	private void drawBoxWhiskerDataset(final DataSet ds, List<DataPoint> dps) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		double w = ds.getSymbolSize();
		// The symbol scale is taken before the clamp, so the minimum of 3 only widens the box.
		// Example: symbol size 2 gives a half-width of 3 and a scale of 1.
		double scale = ds.getSymbolSize() * 0.5;
		if (w <= 3) {
			w = 3;
		}
		
		for (DataPoint dp : dps) {
			// Every point needs at least six values: x first, then five y values drawn bottom
			// whisker, box edge, middle, box edge, top whisker.
			if (dp.getV()[0] == null || dp.getV()[1] == null || dp.getV()[2] == null || dp.getV()[3] == null || dp.getV()[4] == null || dp.getV()[5] == null) {
				continue;
			}
			double x = currentXTrans.transformComponent(dp.getV()[0]);
			double y1 = currentYTrans.transformComponent(dp.getV()[1]);
			double y2 = currentYTrans.transformComponent(dp.getV()[2]);
			double y3 = currentYTrans.transformComponent(dp.getV()[3]);
			double y4 = currentYTrans.transformComponent(dp.getV()[4]);
			double y5 = currentYTrans.transformComponent(dp.getV()[5]);
			if (Double.isNaN(x) || Double.isNaN(y1) || Double.isNaN(y2) || Double.isNaN(y3) || Double.isNaN(y4) || Double.isNaN(y5)) {
				continue;
			}
			// The fill is drawn before the outline so the lines stay on top.
			if (ds.getFillStyle() != null) {
				// fill box
				ctx.moveTo(x - w, y2);
				ctx.lineTo(x + w, y2);
				ctx.lineTo(x + w, y4);
				ctx.lineTo(x - w, y4);
				ctx.closePath();
				ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
			}
			if (ds.getLineStyle() != null) {
				// first whisker and its stem
				ctx.moveTo(x - w, y1);
				ctx.lineTo(x + w, y1);
				ctx.stroke();
				ctx.moveTo(x, y1);
				ctx.lineTo(x, y2);
				ctx.stroke();
				// box outline
				ctx.moveTo(x - w, y2);
				ctx.lineTo(x + w, y2);
				ctx.lineTo(x + w, y4);
				ctx.lineTo(x - w, y4);
				ctx.closePath();
				ctx.stroke();
				// middle line
				ctx.moveTo(x - w, y3);
				ctx.lineTo(x + w, y3);
				ctx.stroke();
				// stem and last whisker
				ctx.moveTo(x, y4);
				ctx.lineTo(x, y5);
				ctx.stroke();
				ctx.moveTo(x - w, y5);
				ctx.lineTo(x + w, y5);
				ctx.stroke();
			}
			// Any values beyond the sixth are drawn as separate symbols at the same x.
			for (int j = 6; j < dp.getV().length; j++) {
				if (dp.getV()[j] == null) {
					continue;
				}
				final double y = currentYTrans.transformComponent(dp.getV()[j]);
				if (Double.isNaN(y)) {
					continue;
				}
				StyledPointDrawHelper.drawStyledPoint(ctx, new Point(x, y), ds.getSymbol(), scale, ds.getFillStyle() != null);
			}
		}
	}

	private void drawVectorDataSet(final DataSet dataSet, List<DataPoint> dataPoints, final ComponentTransformation xTransformation, final ComponentTransformation yTransformation) throws IOException {
		final IPdfRenderContext context = bv.getCtx();
		final StrokeStyle strokeStyle = dataSet.getLineStyle();
		// Without a line style no vectors are drawn at all.
		if(strokeStyle == null) {
			return;
		}
		for(final DataPoint dataPoint : dataPoints) {
			final Double[] values = dataPoint.getV();
			if(values.length < 2) {
				continue;
			}
			if(values[0] == null || values[1] == null) {
				continue;
			}
			final double x1 = xTransformation.transformComponent(values[0]);
			final double y1 = yTransformation.transformComponent(values[1]);

			final Double dataPointValueTwo = values.length >= 3 ? values[2] : null;
			Double x2 = null;
			if(dataPointValueTwo != null) {
				// The vector's horizontal extent is scaled with the y transformation, measured
				// from where y=0 lands. Example: if y maps 0 to 100 and 5 to 150, a third value of
				// 5 gives x2 = x1 + 50.
				x2 = (x1 + (yTransformation.transformComponent(dataPointValueTwo) - yTransformation.transformComponent(0D)));
			}
			// Unlike x2, y2 is an absolute position, so the fourth value is a target y rather than
			// an offset. Vectors lacking a third or fourth value are skipped.
			final Double y2 = (values.length >= 4 && values[3] != null) ? Double.valueOf(yTransformation.transformComponent(values[3])) : null;
			if(x2 == null || y2 == null) {
				continue;
			}

			context.setStrokeStyle(strokeStyle);
			context.moveTo(x1, y1);
			context.lineTo(x2, y2);
			context.stroke();
		}
	}
	
	private static void drawPointWithRenderProperties(final IPdfRenderContext context, Point point, final RenderProperties props) throws IOException {
		// With no symbol nothing is drawn and the context is left untouched.
		if (props.getSymbol() == null) {
			return;
		}
		// Save and restore keep the symbol's style changes from leaking into the surrounding path.
		context.save();
		try {
			double scale = props.getSymbolSize() * 0.5;
			setRenderPropertiesToContext(context, props);
			
			StyledPointDrawHelper.drawStyledPoint(context, point, props.getSymbol(), scale, props.getFillStyle() != null);
		} finally {
			context.restore();
		}
	}
	
	private <E> void drawLineDataset(final DataSet ds, List<DataPoint> dataPoints, final int xIndex, final int yIndex,
			String interpolationType, Boolean drawInfinityMarker, boolean releaseMapped,
			final IDisplayRuleMatcher<E> displayRuleMatcher) throws IOException
	{
		final IPdfRenderContext ctx = bv.getCtx();
		
		// dash styles for normal and release segments
		final LineDashStyle dashStyle = ds.getLineStyle().getDashStyle();
		final LineDashStyle releaseDashStyle = GraphHelper.nextDashStyle(dashStyle);
		final double dashLength = ds.getLineStyle().getDashLength();
		
		List<DataPoint> dps = ((ds.getGraphStyle() == GraphStyle.LINE) || (ds.getGraphStyle() == GraphStyle.INTERPOLATE)) ? 
				getDataPointsRecognizingInterpolationType(interpolationType, dataPoints) : dataPoints;
		if ((ds.getGraphStyle() == GraphStyle.LINE) || (ds.getGraphStyle() == GraphStyle.INTERPOLATE))
		{
			if (!("CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType)))
			{
				// The mapper reads the current transformations when it is called, so they must
				// stay set while the state machine runs.
				final ScientificPdfRenderer self = this;
				LinearInterpStateMachine<E,Point,IOException> stateMachine = new LinearInterpStateMachine<E,Point,IOException>(
						displayRuleMatcher, releaseMapped, new LinearInterpStateMachine.Functions<Point, IOException>() {
							public Point mapper(DataPoint dataPoint) throws IOException {
								return new Point(self.currentXTrans.transformComponent(dataPoint.getV()[xIndex]),
										self.currentYTrans.transformComponent(dataPoint.getV()[yIndex]));
							}
							public void draw(Point point) throws IOException {
								ctx.lineTo(point.getX(), point.getY());
							}
							public void open(RenderProperties renderProperties, Point point) throws IOException {
								setRenderPropertiesToContext(ctx, renderProperties);
								ctx.moveTo(point.getX(), point.getY());
							}
							public void close(Point point) throws IOException {
								ctx.stroke();
							}
							public void drawSymbol(RenderProperties renderProperties, Point point) throws IOException {
								drawPointWithRenderProperties(ctx, point, renderProperties);
							}
						});
				// An unusable point closes the current segment, so gaps in the data are not
				// bridged. The close after the loop flushes the final segment.
				for (DataPoint dp : dps) {
					boolean ok = false;
					// This applies the same null and NaN test the mapper's result would fail. The
					// state machine therefore only receives points that map to finite coordinates.
					if ((dp.getV()[xIndex] != null) && (dp.getV()[yIndex] != null)) {
						double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
						double y = currentYTrans.transformComponent(dp.getV()[yIndex]);
						ok = !Double.isNaN(x) && !Double.isNaN(y);
					}
					if (ok) {
						stateMachine.advance(dp);
					} else {
						stateMachine.close();
					}
				}
				stateMachine.close();
				
			} else {
				boolean open = false;
				// This point is reused for every step and only read while open is true. Its
				// starting origin is therefore never drawn.
				final DoublePoint lastPoint = new DoublePoint(0,0);
				boolean lastRelease = false;

				RenderProperties prevRenderProperties = null;
				for (DataPoint dp : dps) {
					boolean ok = false;
					if ((dp.getV()[xIndex] != null) && (dp.getV()[yIndex] != null)) {
						double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
						double y = currentYTrans.transformComponent(dp.getV()[yIndex]);
						ok = !Double.isNaN(x) && !Double.isNaN(y);
						if (ok) {
							RenderProperties newRenderProperties = displayRuleMatcher.getRenderPropertiesForDataPoint(dp);
							// This compares references, so a new segment starts whenever the
							// matcher returns a different object. An open step is first finished
							// to the new x with the old style, then stroked.
							if (newRenderProperties != prevRenderProperties) {
								if (open) {
									// A step goes horizontal first, then vertical. Example: from
									// (10,20) to (30,50) draws to (30,20), then to (30,50).
									ctx.lineTo(x, lastPoint.getY());
									if (lastPoint.getY() != y) {
										ctx.lineTo(x, y);
									}
								}
								ctx.stroke();
								setRenderPropertiesToContext(ctx, newRenderProperties);
								open = false;
								prevRenderProperties = newRenderProperties;
							}
							// A point counts as release only when releaseMapped is set and its
							// first property equals 1.
							boolean isRelease = releaseMapped && ((dp.getProps() != null) && (dp.getProps().length > 0) && (dp.getProps()[0] == 1));
							if (open) {
								// When entering a release run, the normal-dash path is stroked and
								// the dash is switched. The path restarts at the last point so the
								// release step stays connected.
								if (isRelease && !lastRelease) {
									// finish old dash only
									ctx.stroke();
									// change dash style
									ctx.setDashPattern(releaseDashStyle, dashLength);
									// new start point
									ctx.moveTo(lastPoint.getX(), lastPoint.getY());
								}
								ctx.lineTo(x, lastPoint.getY());
								if (lastPoint.getY() != y) {
									ctx.lineTo(x, y);
								}
								// When leaving a release run, the step into this point is stroked
								// with the release dash. The normal dash is then restored and the
								// path restarts here.
								if (!isRelease && lastRelease) {
									// finish lateral
									ctx.stroke();
									// change dash back
									ctx.setDashPattern(dashStyle, dashLength);
									// new start point
									ctx.moveTo(x, y);
								}
							} else {
								if (isRelease && !lastRelease) {
									// change dash style
									ctx.setDashPattern(releaseDashStyle, dashLength);
								}
								ctx.moveTo(x, y);
							}
							lastPoint.setX(x);
							lastPoint.setY(y);
							open = true;
							lastRelease = isRelease;
						}
					}
					if (!ok) {
						// If a point has a usable x but no y, the horizontal at the last y is
						// still extended to that x before the path ends. The step therefore stops
						// where the gap begins.
						if (open && (dp.getV()[xIndex] != null)) {
							double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
							if (!Double.isNaN(x)) {
								ctx.lineTo(x, lastPoint.getY());
							}
						}
						if (open) {
							ctx.stroke();
						}
						open = false;
					}
				}
				// A path still open after the last point is finished with an infinity marker,
				// where a null flag counts as true. Otherwise it runs to the canvas minimum x for
				// CONST_SINCE_PREV and to the canvas maximum for any other type.
				if (open) {
					if (drawInfinityMarker==null || drawInfinityMarker) {
						drawInfinityMarker(interpolationType, lastPoint);	
					} else if ("CONST_SINCE_PREV".equals(interpolationType)) {
						ctx.lineTo(currentXTrans.getCanvasMin(), lastPoint.getY());
					} else {
						ctx.lineTo(currentXTrans.getCanvasMax(), lastPoint.getY());
					}
					ctx.stroke();
				}
			}
		}
		// INTERPOLATE draws both the line and the symbols.
		if ((ds.getGraphStyle() == GraphStyle.POINT) || (ds.getGraphStyle() == GraphStyle.INTERPOLATE)) {
			for (DataPoint dp : dps) {
				if ((dp.getV()[xIndex] != null) && (dp.getV()[yIndex] != null)) {
					double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
					double y = currentYTrans.transformComponent(dp.getV()[yIndex]);
					RenderProperties renderProperties = displayRuleMatcher.getRenderPropertiesForDataPoint(dp); 
					if (!Double.isNaN(x) && !Double.isNaN(y) && renderProperties.getSymbol() != null) {
						drawPointWithRenderProperties(ctx, new Point(x, y), renderProperties);
					}
				}
			}
		}
		if ((((GraphStyle.BAR == ds.getGraphStyle()) && (ds.getDataMapping() == DataMapping.CHRONOLOGICAL || ds.getDataMapping() == DataMapping.PARAMETRIZED))
				|| ((GraphStyle.BARS_AT_DATA_POINTS == ds.getGraphStyle()) && (DataMapping.BAR == ds.getDataMapping())))) {
			// Bars rise from the transformed minimum of the y component up to each value.
			double y0 = currentYTrans.transformComponent(currentYTrans.getComponentMin());
			for (DataPoint dp : dps) {
				if ((dp.getV()[xIndex] != null) && (dp.getV()[yIndex] != null)) {
					double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
					double y = currentYTrans.transformComponent(dp.getV()[yIndex]);
					if (!Double.isNaN(x) && !Double.isNaN(y)) {
						ctx.drawLine(x, y0, x, y);
					}
				}
			}
		}
	}

	
}
