/*
 * Renders scientific shapes (time and parametrized graphs, category graphs, geo graphs, tables and
 * comments) onto the PDF render context of a base entities renderer, and registers itself with
 * that renderer as its scientific-shape extension. Mutable "current" fields carry state from a
 * parent visit to the nested visits it triggers: the axis transformations, endpoints and range for
 * graphs, and the cell corners p1X..p2Y and currentTime for tables. Those nested visits therefore
 * only work inside visit(Graph), visit(CategoryGraph) or visit(Table). Each graph's data sets are
 * visited twice, first clipped to the plot rectangle for curves, then unclipped for annotations.
 * Tables are cut into row partitions, each repeated once per timestamp found in its data cells,
 * and remote results are cached by URL across cells.
 */
package org.evdevia.sketch.pdf.scientific;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Collator;
import java.text.NumberFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import org.apache.commons.io.IOUtils;
import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.DoublePoint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.helpers.SketchDateFormat;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineWrap;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.entities.helpers.StyledPointDrawHelper;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.pdf.scientific.axis.AxisDrawHelper;
import org.evdevia.sketch.pdf.scientific.caption.CaptionHelper;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.i18n.PdfScientificShapesI18n;
import org.evdevia.sketch.pdf.scientific.util.DisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.GeoRefHelper;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.pdf.scientific.util.GridDrawHelper;
import org.evdevia.sketch.pdf.scientific.util.IDisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.LinearInterpStateMachine;
import org.evdevia.sketch.pdf.scientific.util.StaticDisplayRuleMatcher;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.json.JSONSerialisationHandler;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.interfaces.AnnotationProperties;
import org.evdevia.sketch.scientific.entities.interfaces.TimeZoneProperties;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.DataDisposition;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.FoldoutDirection;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.json.RemoteRichtextGsonFactory;
import org.evdevia.sketch.scientific.transform.CategoryRangeHelper;
import org.evdevia.sketch.scientific.transform.ComponentTransformation;
import org.evdevia.sketch.scientific.transform.DataSetInfo;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.transform.NameGroupedBarInfo;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.shapes.base.GeoRefImageInfo;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.util.aop.i18n.Messages;
import org.evdevia.util.http.UrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScientificPdfRenderer implements ScientificShapeVisitor {
	private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);
	/**
	 * Separate logger that only records how long each richtext or richtext result set download
	 * took, at debug level, so timing output can be switched on without the rest of the renderer's
	 * logging.
	 */
	private static final Logger queryLog = LoggerFactory.getLogger("org.evdevia.sketch.pdf.scientific.ScientificPdfRenderer_queryLog");

	
	/**
	 * Base renderer that supplies the PDF context, locale, default time zone, URL opening, shape
	 * lookup and constraint references; every drawing call in this class goes through its context.
	 */
	private final AbstrEntitiesRenderer bv;
	/**
	 * Index of the ordinate whose data sets are being drawn, or -1 while drawing the abscissa and
	 * outside a graph; visit(DataSet) and findTargetComponents use it to decide which component
	 * groups belong to this ordinate.
	 */
	protected int currentOrdinateIndex;
	/**
	 * Data-to-canvas mapping for x, set by visit(Graph) just before the data sets are visited and
	 * reset to null afterwards; all curve, fill and annotation code reads it instead of taking it
	 * as a parameter.
	 */
	private ComponentTransformation currentXTrans;
	/**
	 * Data-to-canvas mapping for y of the ordinate currently iterated by visit(Graph); replaced
	 * for each ordinate, so a data set drawn for ordinate i uses that ordinate's scale.
	 */
	private ComponentTransformation currentYTrans;
	/**
	 * True only during the first data set pass of visit(Graph), which runs inside a clip to the
	 * plot rectangle; drawComponent draws curves and fills when true and annotations when false,
	 * so each kind is drawn in exactly one of the two passes.
	 */
	private boolean isClippedContext;
	/**
	 * Display range of the axis being drawn, passed on to the axis and grid helpers.
	 */
	protected DisplayRange currentRange;
	/**
	 * Start of the axis or grid line being drawn; table rendering reuses this and currentP2 as the
	 * lower-left and upper-right corners of the current table partition.
	 */
	protected Point currentP1;
	protected Point currentP2;
	/**
	 * Graph being rendered; drawLinearTrend reads its corners to span the trend line over the full
	 * plot width.
	 */
	protected Graph currentGraph;
	/**
	 * Vector from the axis line across the plot to the opposite side; the axis and grid helpers
	 * use it to orient ticks and grid lines, and drawYAxesWithGrid uses its length to offset
	 * stacked axes.
	 */
	protected Point currentGridDelta;
	private boolean currentLogMinIsZero;
	/**
	 * Visibility of the perpendicular axis, passed to the grid helper while a grid is drawn, null
	 * otherwise.
	 */
	private AxisVisibility currentOtherAxisVisibility;
	/**
	 * Plot rectangle set by drawYAxesWithGrid; the axis and caption helpers receive it, and
	 * visit(Graph) clears it in its finally block.
	 */
	protected BoundingBox currentBoundingBoxWithAxes;
	/**
	 * Extra legend text per data set id, filled by drawLinearTrend with the trend equation and
	 * cleared at the start of each graph so equations never leak into another graph's legend.
	 */
	protected Map<String, String> idToLegendInfo = new HashMap<String, String>();
	/**
	 * Cache of downloaded or calculated richtext result sets keyed by their full URL including
	 * query parameters; calculated cells look up their referenced cells' results here.
	 */
	private final Map<String, List<RemoteRichtext>> richtextResultSets;
	/**
	 * Maps a data cell id to the URL its result set is stored under, so a formula cell can find
	 * the result of the cell it references by id.
	 */
	private final Map<String, String> cellIdToUrl;
	/**
	 * Cache of single richtexts keyed by URL with the locale parameter appended, so the same
	 * remote text is loaded once per locale.
	 */
	private final Map<String, ITextEntity> richtexts;
	private final NumberFormat timestampNf;
	/**
	 * Timestamp of the table partition copy being rendered; data and time-key cells read it, and a
	 * NaN value means the partition has no timestamp-driven cells.
	 */
	private RemoteRichtext currentTime;
	/**
	 * Corners of the table cell or border currently drawn; the table layout helpers move them cell
	 * by cell, cell visitors fill and clip to the rectangle they span, and visit(TableCellBorder)
	 * draws the line from (p1X, p1Y) to (p2X, p2Y).
	 */
	private double p1X;
	private double p1Y;
	private double p2X;
	private double p2Y;
	/**
	 * Result of inspecting the current graph's data sets; visit(Graph) uses it to choose between
	 * name-grouped bars and regular drawing, and the axis helper receives it.
	 */
	private DataSetInfo dataSetInfo;
	
	
	public ScientificPdfRenderer(AbstrEntitiesRenderer bv) {
		this.bv = bv;
		// Registers this object with the base renderer so that scientific shapes visited through
		// the base renderer are dispatched to the visit methods here.
		this.bv.setExtension(ScientificShapeVisitor.class, this);
		richtextResultSets = new HashMap<String, List<RemoteRichtext>>();
		cellIdToUrl = new HashMap<String, String>();
		richtexts = new HashMap<String, ITextEntity>();
		// -1 means no ordinate is active until a graph sets one.
		currentOrdinateIndex = -1;
		// The US locale fixes the decimal separator to a dot in URL query values; the limits below
		// keep the output free of exponents and grouping separators.
		timestampNf = NumberFormat.getNumberInstance(Locale.US);
		timestampNf.setMaximumIntegerDigits(12);
		timestampNf.setMaximumFractionDigits(12);
		timestampNf.setGroupingUsed(false);
	}
	
	/**
	 * Looked up on every call from the base renderer's current locale, so messages follow a locale
	 * change between documents.
	 */
	public Messages getMessages() {
		return PdfScientificShapesI18n.getMessages(bv.getLocale());
	}
	public String getNotAvailableShort() {
		return getMessages().getString("table.notAvailableShort");
	}

	public ExtensibleShapeVisitor getShapeVisitor() {
		return bv;
	}

	

	/**
	 * Draws a plain solid black line between currentP1 and currentP2 with the axis's tick line
	 * width; visit(Graph) and drawYAxesWithGrid use it to frame a side of the plot whose axis is
	 * not shown. Square caps extend the line ends by half the width, so frame lines meeting at a
	 * corner close without a notch.
	 */
	protected void drawAxisLine(final Axis axis) throws IOException {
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
		// Delegates to the axis helper with the state prepared by the caller; currentP1,
		// currentP2, currentRange and currentGridDelta must be set before this is called, which is
		// why it is only called from graph code.
		AxisDrawHelper.drawAxis(axis, bv, currentRange, bv.getCtx(), dataSetInfo, currentP1, currentP2, currentGridDelta, currentBoundingBoxWithAxes, bv.getLocale(), false, currentLogMinIsZero, false);
	}

	/**
	 * Draws the grid with the current range and endpoints; the caller sets
	 * currentOtherAxisVisibility so the helper can decide on the grid line at the edge shared with
	 * the other axis.
	 */
	public void visit(GridMetric gridMetric) throws IOException {
		GridDrawHelper.drawGrid(gridMetric, bv, currentRange, currentOtherAxisVisibility, currentP1, currentP2, currentGridDelta);
	}

	/**
	 * Display rules are not drawn as shapes; DisplayRuleMatcher and
	 * getMatchingTableCellDisplayRule read them when their data set or cell is drawn.
	 */
	public void visit(DataSetDisplayRule dataSetDisplayRule) throws Exception {
	}
	
	public void visit(TableCellDisplayRule tableCellDisplayRule) throws Exception {
	}

	/**
	 * Draws a caption relative to the plot rectangle recorded by drawYAxesWithGrid.
	 */
	public void visit(Caption caption) throws Exception {
		CaptionHelper.drawCaption(caption, bv, currentBoundingBoxWithAxes);
	}

	
	/**
	 * Draws one box plot per data point: v[0] is x, v[1] to v[5] are five y levels (lower whisker,
	 * box bottom, middle line, box top, upper whisker) and any further components are drawn as
	 * single symbols. The half width w is the symbol size but at least 3, while symbols use half
	 * the unclamped size; for a symbol size of 2, w is 3 and the symbol scale 1.
	 */
	private void drawBoxWhiskerDataset(final DataSet ds, List<DataPoint> dps) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		double w = ds.getSymbolSize();
		double scale = ds.getSymbolSize() * 0.5;
		// Keeps boxes at least 6 units wide so small symbol sizes still give a visible box.
		if (w <= 3) {
			w = 3;
		}
		
		for (DataPoint dp : dps) {
			// A box needs all six leading values; a point missing any of them is skipped entirely,
			// including its outlier symbols.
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
			// The box is filled before any stroking so the outline, middle line and whiskers lie
			// on top of the fill.
			if (ds.getFillStyle() != null) {
				// fill box
				ctx.moveTo(x - w, y2);
				ctx.lineTo(x + w, y2);
				ctx.lineTo(x + w, y4);
				ctx.lineTo(x - w, y4);
				ctx.closePath();
				ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
			}
			// Without a line style only the filled box and the symbols are drawn.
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
			// Components after the sixth are single values drawn as symbols at the box's x; null
			// or untransformable values are skipped one by one.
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

	/**
	 * Draws one arrow-less line segment per data point: v[0] and v[1] give the start, v[2] a
	 * horizontal offset expressed in y-axis units and v[3] the end y. The offset is converted by
	 * measuring its length on the y scale: if the y transform maps 0 to 100 and 5 to 150, v[2] = 5
	 * moves the end point 50 units right of the start.
	 */
	private void drawVectorDataSet(final DataSet dataSet, List<DataPoint> dataPoints, final ComponentTransformation xTransformation, final ComponentTransformation yTransformation) throws IOException {
		final IPdfRenderContext context = bv.getCtx();
		final StrokeStyle strokeStyle = dataSet.getLineStyle();
		if(strokeStyle == null) {
			return;
		}
		for(final DataPoint dataPoint : dataPoints) {
			final Double[] values = dataPoint.getV();
			// Points with fewer than two components cannot give a start point and are skipped.
			if(values.length < 2) {
				continue;
			}
			if(values[0] == null || values[1] == null) {
				continue;
			}
			final double x1 = xTransformation.transformComponent(values[0]);
			final double y1 = yTransformation.transformComponent(values[1]);

			// A missing offset or end value leaves x2 or y2 null and the segment is skipped.
			final Double dataPointValueTwo = values.length >= 3 ? values[2] : null;
			Double x2 = null;
			if(dataPointValueTwo != null) {
				// Subtracting transform(0) turns the y-scale position into a length, so the offset
				// is independent of where 0 lies on the canvas.
				x2 = (x1 + (yTransformation.transformComponent(dataPointValueTwo) - yTransformation.transformComponent(0D)));
			}
			final Double y2 = (values.length >= 4 && values[3] != null) ? Double.valueOf(yTransformation.transformComponent(values[3])) : null;
			if(x2 == null || y2 == null) {
				continue;
			}

			// The stroke style is set for every segment, so earlier context changes cannot affect
			// later segments.
			context.setStrokeStyle(strokeStyle);
			context.moveTo(x1, y1);
			context.lineTo(x2, y2);
			context.stroke();
		}
	}
	
	/**
	 * Draws a single symbol with the given render properties; save and restore keep the style
	 * changes local to the symbol, and nothing is drawn when no symbol is set.
	 */
	private static void drawPointWithRenderProperties(final IPdfRenderContext context, Point point, final RenderProperties props) throws IOException {
		if (props.getSymbol() == null) {
			return;
		}
		// Restored in finally so an IOException while drawing cannot leave the symbol's style on
		// the context.
		context.save();
		try {
			double scale = props.getSymbolSize() * 0.5;
			setRenderPropertiesToContext(context, props);
			
			StyledPointDrawHelper.drawStyledPoint(context, point, props.getSymbol(), scale, props.getFillStyle() != null);
		} finally {
			context.restore();
		}
	}
	
	/**
	 * Draws one y component of a data set against one x component. LINE and INTERPOLATE get a
	 * connecting line, POINT and INTERPOLATE get symbols, and bar styles get vertical lines from
	 * the bottom of the y range; INTERPOLATE gets both line and symbols. Linear interpolation runs
	 * through LinearInterpStateMachine, while the two constant (step) interpolation types are
	 * drawn directly in this method.
	 */
	private <E> void drawLineDataset(final DataSet ds, List<DataPoint> dataPoints, final int xIndex, final int yIndex,
			String interpolationType, Boolean drawInfinityMarker, boolean releaseMapped,
			final IDisplayRuleMatcher<E> displayRuleMatcher) throws IOException
	{
		final IPdfRenderContext ctx = bv.getCtx();
		
		// dash styles for normal and release segments
		final LineDashStyle dashStyle = ds.getLineStyle().getDashStyle();
		// Segments whose points carry the release property are drawn with the next dash style
		// after the data set's own, so they stand out from normal segments of the same colour.
		final LineDashStyle releaseDashStyle = GraphHelper.nextDashStyle(dashStyle);
		final double dashLength = ds.getLineStyle().getDashLength();
		
		// For CONST_SINCE_PREV the points arrive reversed, so the step code below, which always
		// extends horizontally first, produces steps that hold each value back towards the
		// previous point.
		List<DataPoint> dps = ((ds.getGraphStyle() == GraphStyle.LINE) || (ds.getGraphStyle() == GraphStyle.INTERPOLATE)) ? 
				getDataPointsRecognizingInterpolationType(interpolationType, dataPoints) : dataPoints;
		if ((ds.getGraphStyle() == GraphStyle.LINE) || (ds.getGraphStyle() == GraphStyle.INTERPOLATE))
		{
			// Every interpolation type other than the two constant ones is treated as linear.
			if (!("CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType)))
			{
				// Captured so the anonymous callbacks read the transformations current at call
				// time.
				final ScientificPdfRenderer self = this;
				// The state machine groups consecutive points into runs with equal render
				// properties and calls open, draw, close and drawSymbol on the callbacks below;
				// releaseMapped lets it switch to release render properties.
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
				// A point with a missing or untransformable coordinate closes the current run,
				// leaving a gap instead of bridging it with a line.
				for (DataPoint dp : dps) {
					boolean ok = false;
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
				// Flushes the last run, whose path would otherwise be built but never stroked.
				stateMachine.close();
				
			} else {
				// Step state: whether a path is open, the last drawn canvas point, and whether the
				// last point was a release point; the path is extended horizontally to each new x
				// first and then vertically to the new y.
				boolean open = false;
				final DoublePoint lastPoint = new DoublePoint(0,0);
				boolean lastRelease = false;

				// Render properties are compared by identity below, so only a different object
				// returned by the matcher starts a new path.
				RenderProperties prevRenderProperties = null;
				for (DataPoint dp : dps) {
					boolean ok = false;
					if ((dp.getV()[xIndex] != null) && (dp.getV()[yIndex] != null)) {
						double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
						double y = currentYTrans.transformComponent(dp.getV()[yIndex]);
						ok = !Double.isNaN(x) && !Double.isNaN(y);
						if (ok) {
							RenderProperties newRenderProperties = displayRuleMatcher.getRenderPropertiesForDataPoint(dp);
							// On a change of render properties the open step is finished at the
							// new x, stroked in the old style, and the new style applied before
							// the point is drawn as the start of a new path.
							if (newRenderProperties != prevRenderProperties) {
								if (open) {
									// Horizontal then vertical: the old value is held up to the
									// new x, then the line jumps; for example from (10, 50) to a
									// point at (20, 80) the path goes to (20, 50) and then to (20,
									// 80).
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
							// A point counts as a release point only when release mapping is on
							// and its first property equals 1.
							boolean isRelease = releaseMapped && ((dp.getProps() != null) && (dp.getProps().length > 0) && (dp.getProps()[0] == 1));
							if (open) {
								// Entering a release stretch: the part drawn so far is stroked
								// with the normal dash, the release dash is set, and a new subpath
								// starts at the last point so the dash change begins exactly at
								// the step.
								if (isRelease && !lastRelease) {
									// finish old dash only
									ctx.stroke();
									// change dash style
									ctx.setDashPattern(releaseDashStyle, dashLength);
									// new start point
									ctx.moveTo(lastPoint.getX(), lastPoint.getY());
								}
								// Same step shape as above: hold the last y up to the new x, then
								// move vertically only if the value changed.
								ctx.lineTo(x, lastPoint.getY());
								if (lastPoint.getY() != y) {
									ctx.lineTo(x, y);
								}
								// Leaving a release stretch: the step into this point is stroked
								// with the release dash and drawing continues from here with the
								// normal dash.
								if (!isRelease && lastRelease) {
									// finish lateral
									ctx.stroke();
									// change dash back
									ctx.setDashPattern(dashStyle, dashLength);
									// new start point
									ctx.moveTo(x, y);
								}
							} else {
								// A path that starts on a release point needs the release dash
								// before its first segment.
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
					// A point with a usable x but no usable y still extends the held value up to
					// its x before the path is stroked, so the last step reaches the gap.
					if (!ok) {
						if (open && (dp.getV()[xIndex] != null)) {
							double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
							if (!Double.isNaN(x)) {
								ctx.lineTo(x, lastPoint.getY());
							}
						}
						// Every gap ends the current path; the next valid point starts a new one
						// with moveTo.
						if (open) {
							ctx.stroke();
						}
						open = false;
					}
				}
				// A path still open at the end is extended to the canvas edge: with an infinity
				// marker unless the result says not to draw one, otherwise with a plain line. For
				// CONST_SINCE_PREV the points are reversed, so the open end is on the left and the
				// line goes to the canvas minimum.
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
		// Symbols are drawn after the lines so they lie on top; each point uses the render
		// properties its display rule selects and is skipped when that provides no symbol.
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
		// Vertical bars are drawn for BAR style with chronological or parametrized mapping, and
		// for BARS_AT_DATA_POINTS style with BAR mapping.
		if ((((GraphStyle.BAR == ds.getGraphStyle()) && (ds.getDataMapping() == DataMapping.CHRONOLOGICAL || ds.getDataMapping() == DataMapping.PARAMETRIZED))
				|| ((GraphStyle.BARS_AT_DATA_POINTS == ds.getGraphStyle()) && (DataMapping.BAR == ds.getDataMapping())))) {
			// Bars start at the canvas position of the y range's component minimum, so they rise
			// from the bottom of the plot rather than from a data value of 0.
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

	/**
	 * Fills the area between one y component and the bottom of the y canvas (currentYTrans canvas
	 * minimum). For constant interpolation a single path is built over all points and filled once
	 * at the end; for linear interpolation each run of valid points becomes its own polygon.
	 * Display-rule changes split the area so each part is filled in its own colour.
	 */
	private <E> void drawFilledDataset(DataSet dataSet, List<DataPoint> rawDataPoints, final int xIndex, final int yIndex, String interpolationType, Boolean drawInfinityMarker, IDisplayRuleMatcher<E> displayRuleMatcher) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		// For parametrized data the area is not closed back down to the baseline at the end; the
		// fill then closes the path directly from the last point to the start of its subpath.
		boolean parametrized = dataSet.getDataMapping() == DataMapping.PARAMETRIZED;
		// Reversed for CONST_SINCE_PREV, as in drawLineDataset.
		List<DataPoint> dps = getDataPointsRecognizingInterpolationType(interpolationType, rawDataPoints);
		if ("CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType)) {
			boolean open = false;
			double firstx = Double.NaN;
			// remembers last point and last y for drawing an 
	    	// infinity marker if necessary
			DoublePoint lastPoint = new DoublePoint(0, 0);
	    	// Compared by identity, as in drawLineDataset.
	    	RenderProperties prevRenderProperties = null; 
	    	for (DataPoint dp : dps) {
				boolean ok = false;
				// Only x is required: a missing y is filled as 0, so the area drops to the canvas
				// position of zero instead of leaving a gap.
				if (dp.getV()[xIndex] != null) {
					double rawY;
					if (dp.getV()[yIndex] != null) {
						rawY = dp.getV()[yIndex];
					} else {
						rawY = 0.0;
					}
					double x = currentXTrans.transformComponent(dp.getV()[xIndex]);
					double y = currentYTrans.transformComponent(rawY);
					ok = !Double.isNaN(x) && !Double.isNaN(y);
					if (ok) {
						RenderProperties newRenderProperties = displayRuleMatcher.getRenderPropertiesForDataPoint(dp);
						// On a change of render properties the area so far is closed at the new x
						// down to the baseline and filled in the old colour before the new colour
						// is set.
						if (newRenderProperties != prevRenderProperties) {
							if (open) {
								// Complete previous render domain
								ctx.lineTo(x, lastPoint.getY());
								ctx.lineTo(x, currentYTrans.getCanvasMin());
		    					ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
							}
							setRenderPropertiesToContext(ctx, newRenderProperties);
							open = false;
							prevRenderProperties = newRenderProperties;
						}
						// firstx records whether any point was drawn; without one there is nothing
						// to close down to the baseline.
						if (Double.isNaN(firstx)) {
							firstx = x;
						}
						// Same horizontal-then-vertical step as the line code, keeping the fill
						// outline identical to the line.
						if (open) {
							ctx.lineTo(x, lastPoint.getY());
							if (lastPoint.getY() != y) {
								ctx.lineTo(x, y);
							}
						} else {
							// Each new subpath starts on the baseline below its first point, so
							// the area has a vertical left edge.
							ctx.moveTo(x, currentYTrans.getCanvasMin());
							ctx.lineTo(x, y);
						}
						lastPoint.setX(x);
						lastPoint.setY(y);
						open = true;
					}
				}
				// An invalid point only marks the path closed; the next valid point opens a new
				// subpath, and the parts built so far are filled together at the end.
				if (!ok) {
					open = false;
				}
			}
	    	// The end is extended to the canvas edge like the line; lastPoint is updated in both
	    	// branches because the closing line down to the baseline starts from it.
	    	if (open) {
				if (drawInfinityMarker == null || drawInfinityMarker) {
					drawInfinityMarker(interpolationType, lastPoint);
				} else {
					if ("CONST_SINCE_PREV".equals(interpolationType)) {
						ctx.lineTo(currentXTrans.getCanvasMin(), lastPoint.getY());
						lastPoint.setX(currentXTrans.getCanvasMin());
					} else {
						ctx.lineTo(currentXTrans.getCanvasMax(), lastPoint.getY());
						lastPoint.setX(currentXTrans.getCanvasMax());
					}
				}
	    	}
			// Closes the outline down to the baseline below the last x; a path with no drawn point
			// is not closed.
			if (!parametrized && !Double.isNaN(firstx)) {
				ctx.lineTo(lastPoint.getX(), currentYTrans.getCanvasMin());
			}
			// A single fill covers every subpath collected above.
			ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
		} else {
			// Linear fill callbacks: open starts on the baseline below the first point and rises
			// to it, draw follows the data, and close drops to the baseline below the last point
			// and fills, so each run is a closed polygon.
			LinearInterpStateMachine.Functions<Point, IOException> filledDatasetFunctions = 
				new LinearInterpStateMachine.Functions<Point, IOException>() {
				// - linear interpolation -
				@Override
				public Point mapper(DataPoint dp) {
					return new Point(currentXTrans.transformComponent(dp.getV()[xIndex]), currentYTrans.transformComponent(dp.getV()[yIndex]));
				}

				@Override
				public void draw(Point p) throws IOException {
					ctx.lineTo(p.getX(), p.getY());
				}

				@Override
				public void open(RenderProperties renderProperties, Point p) throws IOException {
					setRenderPropertiesToContext(ctx, renderProperties);
					ctx.moveTo(p.getX(), currentYTrans.getCanvasMin());
					ctx.lineTo(p.getX(), p.getY());
				}

				@Override
				public void close(Point p) throws IOException {
		            ctx.lineTo(p.getX(), currentYTrans.getCanvasMin());
		            ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
				}

				@Override
				public void drawSymbol(RenderProperties renderProperties, Point p) {
					// not required in filled dataset
				}
			};
			// Release mapping is off for fills, so release points do not split the area.
			LinearInterpStateMachine<E, Point, IOException> stateMachine = new LinearInterpStateMachine<E, Point, IOException>(displayRuleMatcher, false, filledDatasetFunctions);
			for (DataPoint dp : dps) {
				// A missing x or y ends the current polygon; the state machine's close fills it.
				if(dp.getV()[xIndex] == null || dp.getV()[yIndex] == null) {
					stateMachine.close();
					continue;
				}
				stateMachine.advance(dp);
			}
			stateMachine.close();
		}
	}

	/**
	 * For CONST_SINCE_PREV returns a reversed copy, leaving the caller's list order untouched; for
	 * every other type the same list is returned.
	 */
	private List<DataPoint> getDataPointsRecognizingInterpolationType(String interpolationType, List<DataPoint> rawDataPoints) {
		final List<DataPoint> dataPoints;
		if ("CONST_SINCE_PREV".equals(interpolationType)) {
			dataPoints = new ArrayList<DataPoint>(rawDataPoints);
			Collections.reverse(dataPoints);
		} else {
			dataPoints = rawDataPoints;
		}
		return dataPoints;
	}
	
	/**
	 * Extends a step curve from lastPoint towards the canvas edge (the minimum for
	 * CONST_SINCE_PREV, the maximum otherwise) and ends it in a small wave, marking that the value
	 * continues past the plotted range. The wave is scaled to the free distance divided by 30,
	 * capped at 1: with 15 units free the scale is 0.5, so the line runs to 12.5 units before the
	 * edge and the wave ends 5 units before it. Nothing is drawn when the last point is already at
	 * or past the edge.
	 */
	private void drawInfinityMarker(String interpolationType, DoublePoint lastPoint) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		
		// draw infinity - marker from last point towards the canvas border (if applicable)
		double lastx = lastPoint.getX();
		double lasty = lastPoint.getY();

		// Uses the canvas minimum because CONST_SINCE_PREV points were reversed, so the open end
		// of the curve is on the left.
		if ("CONST_SINCE_PREV".equals(interpolationType)) {
			double x = currentXTrans.getCanvasMin();
			if (x < lastx) {
				// Scale 1 leaves a 10 unit gap to the edge and a wave amplitude of 3 units;
				// shorter distances shrink both proportionally.
				double scale = (lastx - x) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x + 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x + 23*scale, lasty,
						x + 22*scale, lasty + 3*scale,
						x + 20*scale, lasty + 3*scale);
				ctx.curveTo(x + 18*scale, lasty + 3*scale,
						x + 17*scale, lasty - 3*scale,
						x + 15*scale, lasty - 3*scale);
				ctx.curveTo(x + 13*scale, lasty - 3*scale,
						x + 12*scale, lasty,
						x + 10*scale, lasty);
				// lastPoint moves to the end of the wave so a fill can be closed down to the
				// baseline from there.
				lastx = x + 10*scale;
			}
		} else {
			// Mirrors the branch above towards the right edge, with x decreasing into the wave.
			double x = currentXTrans.getCanvasMax();
			if (x > lastx) {
				double scale = (x - lastx) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x - 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x - 23*scale, lasty,
						x - 22*scale, lasty + 3*scale,
						x - 20*scale, lasty + 3*scale);
				ctx.curveTo(x - 18*scale, lasty + 3*scale,
						x - 17*scale, lasty - 3*scale,
						x - 15*scale, lasty - 3*scale);
				ctx.curveTo(x - 13*scale, lasty - 3*scale,
						x - 12*scale, lasty,
						x - 10*scale, lasty);
				lastx = x - 10*scale;
			}
		}
		// Writes the end position back into the caller's point, which it uses to continue the
		// outline.
		lastPoint.setX(lastx);
		lastPoint.setY(lasty);
	}
	
	/**
	 * Variant of drawInfinityMarker for min/max bands: it draws the wave on the lower bound, jumps
	 * vertically to the upper bound y2 and draws a mirrored wave back, so the band outline can
	 * continue along the upper bound towards the first point. Without room for a wave it goes
	 * straight up to the upper value of the last listed point, using the y range's component
	 * maximum when that value is missing. lastPoint receives the upper bound's canvas y.
	 */
	private void drawInfinityMarkerMinMax(String interpolationType, DoublePoint lastPoint, List<DataPoint> dataPoints, Double y2, int yComponentIndexTwo) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		
		// draw infinity - marker from last point towards the canvas border (if applicable)
		double lastx = lastPoint.getX();
		double lasty = lastPoint.getY();

		if ("CONST_SINCE_PREV".equals(interpolationType)) {
			// The left edge is used because CONST_SINCE_PREV points were reversed.
			double x = currentXTrans.getCanvasMin();
			if (x < lastx) {
				// first we draw the curve and then go back on the upper bound
				double scale = (lastx - x) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x + 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x + 23*scale, lasty,
						x + 22*scale, lasty + 3*scale,
						x + 20*scale, lasty + 3*scale);
				ctx.curveTo(x + 18*scale, lasty + 3*scale,
						x + 17*scale, lasty - 3*scale,
						x + 15*scale, lasty - 3*scale);
				ctx.curveTo(x + 13*scale, lasty - 3*scale,
						x + 12*scale, lasty,
						x + 10*scale, lasty);
				// The jump to the upper bound is drawn at the wave's inner end, 10 units times the
				// scale from the edge.
				lasty = currentYTrans.transformComponent(y2);
				ctx.lineTo(x + 10*scale, lasty); 
				// curves returning back from 10 to "hidden" line
				ctx.curveTo(x + 12*scale, lasty,
						x + 13*scale, lasty - 3*scale,
						x + 15*scale, lasty - 3*scale);
				ctx.curveTo(x + 17*scale, lasty - 3*scale,
						x + 18*scale, lasty + 3*scale,
						x + 20*scale, lasty + 3*scale);
				ctx.curveTo(x + 22*scale, lasty + 3*scale,
						x + 23*scale, lasty,
						x + 25*scale, lasty);
			} else {
				// go up to the upper bound of the last data point
				DataPoint dp = dataPoints.get(dataPoints.size()-1);
				// The last list element is the point the lower outline ended on, so the band is
				// closed at that point's upper value.
				Double[] v = dp.getV();
				y2 = v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax();
				lasty = currentYTrans.transformComponent(y2); 
				ctx.lineTo(lastx, lasty);
			}
		} else {
			double x = currentXTrans.getCanvasMax();
			// A tolerance of 1e-5 treats a last point within rounding distance of the right edge
			// as being on it, so no tiny wave is drawn there.
			if (x - 1e-5 > lastx) {
				double scale = (x - lastx) / 30;
				if (scale > 1) scale = 1;
				// "hidden" line goes to 25
				ctx.lineTo(x - 25*scale, lasty);
				// first curve goes to 10
				ctx.curveTo(x - 23*scale, lasty,
						x - 22*scale, lasty + 3*scale,
						x - 20*scale, lasty + 3*scale);
				ctx.curveTo(x - 18*scale, lasty + 3*scale,
						x - 17*scale, lasty - 3*scale,
						x - 15*scale, lasty - 3*scale);
				ctx.curveTo(x - 13*scale, lasty - 3*scale,
						x - 12*scale, lasty,
						x - 10*scale, lasty);
				// curves returning back from 10 to "hidden" line
				lasty = currentYTrans.transformComponent(y2);
				// The return path repeats the wave at the upper bound in reverse order, ending at
				// the 25 unit mark where the closing path along the upper bound continues.
				ctx.lineTo(x - 10*scale, lasty); 
				ctx.curveTo(x - 12*scale, lasty,
						x - 13*scale, lasty - 3*scale,
						x - 15*scale, lasty - 3*scale);
				ctx.curveTo(x - 17*scale, lasty - 3*scale,
						x - 18*scale, lasty + 3*scale,
						x - 20*scale, lasty + 3*scale);
				ctx.curveTo(x - 22*scale, lasty + 3*scale,
						x - 23*scale, lasty,
						x - 25*scale, lasty);
			} else {
				// go up to the upper bound of the last data point
				DataPoint dp = dataPoints.get(dataPoints.size()-1);
				Double[] v = dp.getV();
				y2 = v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax();
				lasty = currentYTrans.transformComponent(y2); 
				ctx.lineTo(lastx, lasty);
			}
		}
		lastPoint.setX(lastx);
		lastPoint.setY(lasty);
	}

	/**
	 * Draws a vertical line between two y components at each point's x, used for bar style min/max
	 * data; points missing x or either bound, or with an untransformable value, are skipped.
	 */
	private void drawMinMaxConn(List<DataPoint> dps, int yIndexOne, int yIndexTwo) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		for (DataPoint dp : dps) {
			Double [] v = dp.getV();
			// x is always taken from v[0]; this helper is only called for data whose first
			// component is the time or x value.
			if (v[0] != null && v[yIndexOne] != null && v[yIndexTwo] != null) {
				double x = currentXTrans.transformComponent(v[0]);
				double y0 = currentYTrans.transformComponent(v[yIndexOne]);
				double y1 = currentYTrans.transformComponent(v[yIndexTwo]);
				if (!Double.isNaN(x) && !Double.isNaN(y0) && !Double.isNaN(y1)) {
					ctx.moveTo(x, y0);
					ctx.lineTo(x, y1);
					ctx.stroke();
				}
			}
		}
	}
	
	/**
	 * Closes a band outline that was drawn forwards along the lower bound: walks backwards from
	 * endIndex-1 to startIndex along the upper component, then closes and fills the path. A
	 * missing upper value is replaced by the y range's component maximum. With constUntilNext each
	 * backward move first runs horizontally at the new value from the previous x, producing steps
	 * that match the lower outline.
	 */
	private void closeMinMaxArea(List<DataPoint> dps, int yComponentIndexTwo, IPdfRenderContext ctx, 
			int startIndex, int endIndex, boolean constUntilNext) throws IOException {
		DataPoint dp;
		double lastx = Double.NaN;
		// The pre-decrement makes endIndex exclusive, so callers pass the index after the last
		// point of the band.
		while (--endIndex >= startIndex) {
			dp = dps.get(endIndex);
			Double[] v = dp.getV();
			double x = currentXTrans.transformComponent(v[0]);
			// A missing upper value stretches the band to the top of the y range.
			double y2 = currentYTrans.transformComponent(v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax());
			// Step case: from the previously reached x move horizontally at this point's upper
			// value, then to this point's x; for points at x 30 then 20 with upper y 80 at 20, the
			// path goes to (30, 80) and then (20, 80).
			if (constUntilNext && !Double.isNaN(lastx) && !Double.isNaN(y2)) {
				ctx.lineTo(lastx, y2);
			}
			if (!Double.isNaN(x) && !Double.isNaN(y2)) {
				ctx.lineTo(x, y2);
				lastx = x;
			}
		}
		ctx.closePath();
		ctx.fill(FillAlgorithm.NON_ZERO_WINDING);
	}
	
	/**
	 * Fills the band between two y components. For constant interpolation the lower bound is
	 * walked as steps, extended to the canvas edge and closed backwards along the upper bound;
	 * missing bounds are replaced by the y range's minimum or maximum. For linear interpolation
	 * each run of complete points becomes its own band, closed as soon as an incomplete point
	 * appears.
	 */
	private void drawMinMaxArea(List<DataPoint> rawDataPoints, int yComponentIndexOne, int yComponentIndexTwo, 
			String interpolationType, Boolean drawInfinityMarker) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		List<DataPoint> dataPoints = getDataPointsRecognizingInterpolationType(interpolationType, rawDataPoints);
		// In constant mode every point takes part, because missing bounds have range defaults;
		// only an untransformable x or y skips a point.
		if ("CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType)) {
			// for CONST_SINCE_PREV the data points are already reversed => iterating forward
			int startIndex = -1;
			DoublePoint lastPoint = new DoublePoint(0, 0);
			double y1 = 0d;
	    	double y2 = 0d;
			int index = 0;
			for (DataPoint dp : dataPoints) {
				Double[] v = dp.getV();
				// Missing bounds are replaced by the range extremes so the band reaches the plot
				// edge instead of breaking.
				y1 = v[yComponentIndexOne] != null ? v[yComponentIndexOne] : currentYTrans.getComponentMin();
				y2 = v[yComponentIndexTwo] != null ? v[yComponentIndexTwo] : currentYTrans.getComponentMax();
				double x = currentXTrans.transformComponent(dp.getV()[0]);
				double y = currentYTrans.transformComponent(y1);
				boolean ok = !Double.isNaN(x) && !Double.isNaN(y);
				if (ok) {
					if (startIndex >= 0) {
						ctx.lineTo(x, lastPoint.getY());
						if (lastPoint.getY() != y) {
							ctx.lineTo(x, y);
						}
					} else {
						ctx.moveTo(x, y);
						startIndex = index;
					}
					lastPoint.setX(x);
					lastPoint.setY(y);
				}
				index++;
			}
			// The y2 passed on is the upper value of the last point in the list, where the
			// extension towards the edge begins.
			if (startIndex >= 0) {
				if (drawInfinityMarker == null || drawInfinityMarker) {
					drawInfinityMarkerMinMax(interpolationType, lastPoint, dataPoints, y2, yComponentIndexTwo);
				} else {
					if ("CONST_SINCE_PREV".equals(interpolationType)) {
						ctx.lineTo(currentXTrans.getCanvasMin(), lastPoint.getY());
						ctx.lineTo(currentXTrans.getCanvasMin(), currentYTrans.transformComponent(y2));
					} else {
						ctx.lineTo(currentXTrans.getCanvasMax(), lastPoint.getY());
						ctx.lineTo(currentXTrans.getCanvasMax(), currentYTrans.transformComponent(y2));
					}
				}
				// The flag is true in this branch for both constant types, so the upper outline is
				// drawn as steps too.
				closeMinMaxArea(dataPoints, yComponentIndexTwo, ctx, startIndex, 
						dataPoints.size(), 
						"CONST_SINCE_PREV".equals(interpolationType) || "CONST_UNTIL_NEXT".equals(interpolationType));
			}
		} else {
			// linear interpolation
			int startIndex = -1;
	    	// Index of the current point in the list, used to hand the band's range to
	    	// closeMinMaxArea.
	    	int index = 0;
	    	for (DataPoint dp : dataPoints) {
	    		Double[] v = dp.getV();
				boolean ok = false;
				// In linear mode a point needs x and both bounds; a point missing any of them ends
				// the current band.
				if (v[0] != null && v[yComponentIndexOne] != null && v[yComponentIndexTwo] != null) {
					double x = currentXTrans.transformComponent(v[0]);
					double y = currentYTrans.transformComponent(v[yComponentIndexOne]);
					ok = !Double.isNaN(x) && !Double.isNaN(y);
					if (ok) {
						if (startIndex >= 0) {
							ctx.lineTo(x, y);
						} else {
							ctx.moveTo(x, y);
							startIndex = index;
						}
					}
				}
				// Closes the band over points startIndex to index-1 and waits for the next
				// complete point to start another.
				if (!ok && startIndex >= 0) {
					closeMinMaxArea(dataPoints, yComponentIndexTwo, ctx, startIndex, index, false);
					startIndex = -1;
				}
				index ++;
	    	}
	    	// A band still open at the end is closed over the remaining points.
	    	if (startIndex >= 0) {
	    		closeMinMaxArea(dataPoints, yComponentIndexTwo, ctx, startIndex, dataPoints.size(), false);
	    	}
		}
	}
	
	/**
	 * Tells whether a canvas coordinate lies more than 1 unit outside the transform's canvas
	 * range, for either direction of the range. With a canvas from 100 to 400, 401 still counts as
	 * inside and 401.5 as outside; with a canvas from 400 to 100 the same limits apply. NaN is
	 * always outside.
	 */
	private static boolean isOutOfCanvas(ComponentTransformation transform, double coord) {
		// The branch decides which end is the lower one, so axes whose canvas maximum is below the
		// minimum are handled.
		if (transform.getCanvasMax() > transform.getCanvasMin()) {
			return Double.isNaN(coord) || coord < transform.getCanvasMin() - 1 || coord > transform.getCanvasMax() + 1;
		} else {
			return Double.isNaN(coord) || coord < transform.getCanvasMax() - 1 || coord > transform.getCanvasMin() + 1;
		}
	}

  /**
   * Draws one annotation label for a data point, built from the data set's default remark with
   * wildcards such as ${ann} replaced from additionalWildcards. The label is placed at the point
   * plus the configured label offsets and rotated about that position when an angle is set; the
   * point's symbol is drawn only when the label produced text.
   */
  private void drawSingleAnnotation(DataPoint dp, AnnotationProperties dataSet, int xIndex, int yIndex, DisplayRuleMatcher displayRuleMatcher, Map<String, Object> additionalWildcards,
      TransformationMatrix geoAbs2Drawing) throws Exception {
    String defaultRemark = dataSet.getDefaultRemark();
    // A remark consisting only of the annotation wildcard shows nothing for points without an
    // annotation, so such points get neither label nor symbol.
    boolean isDpAnnotationOnly = "${annotation}".equals(defaultRemark) || "${ann}".equals(defaultRemark);
    String ann = dp.getAnn();
    // Returns before the wildcards are filled, so points without an annotation cost no text
    // layout.
    if (ann == null && isDpAnnotationOnly)
      return;
    String text = defaultRemark;
    if (text == null || text.isEmpty())
      return;
    additionalWildcards.put("ann", ann);
    additionalWildcards.put("annotation", ann);
    RGBAColor color = displayRuleMatcher.getDefaultRenderProperties().getAnnotationColor();
    if (color == null)
      color = RGBAColor.fromCss(null);
    Double[] v = dp.getV();
    double px, py;
    // For geo graphs the raw components go through the georeference matrix and no canvas check is
    // made; for regular graphs the axis transformations are used.
    if (geoAbs2Drawing != null) {
      if (v == null || v[xIndex] == null || v[yIndex] == null)
        return;
      Point p = geoAbs2Drawing.transform(v[xIndex], v[yIndex]);
      px = p.getX();
      py = p.getY();
    } else {
      px = currentXTrans.transformComponent(v[xIndex]);
      // A missing y places the label on the y canvas minimum; points outside the canvas by more
      // than 1 unit are not annotated.
      py = v[yIndex] == null ? currentYTrans.getCanvasMin() : currentYTrans.transformComponent(v[yIndex]);
      if (isOutOfCanvas(currentXTrans, px) || isOutOfCanvas(currentYTrans, py))
        return;
    }
    // A fresh renderer per label, so font, colour and wildcards of one label cannot carry over to
    // the next.
    RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(bv.getCtx());
    richtextRenderer.setBaseVisitor(bv);
    richtextRenderer.setFont(dataSet.getAnnotationFont());
    richtextRenderer.setFontSize(dataSet.getAnnotationFontSize());
    richtextRenderer.setAlignment(dataSet.getAnnotationAlignment());
    richtextRenderer.setColor(color.toString());
    richtextRenderer.setAdditionalWildcards(additionalWildcards);
    new SimpleText(text).accept(richtextRenderer);
    // When the remark produced nothing to draw, the symbol is skipped as well.
    if (richtextRenderer.hasToDraw()) {
      double xlabel = px + dataSet.getAnnotationXlabelspace();
      double ylabel = py + dataSet.getAnnotationYlabelspace();
      // perform rotation transformation, if requested
      if (dataSet.getAnnotationAngle() == 0.0)
        richtextRenderer.drawMe(xlabel, ylabel);
      else {
        bv.getCtx().save();
        try {
          // Translating to the label position and rotating there turns the text about that
          // position; the saved state is restored afterwards so later drawing is not rotated.
          bv.getCtx().translateAndRotate(xlabel, ylabel, Math.toRadians(dataSet.getAnnotationAngle()));
          richtextRenderer.drawMe(0.0d, 0.0d);
        } finally {
          bv.getCtx().restore();
        }
      }
      // The symbol is drawn at the data position, not at the offset label position.
      drawPointWithRenderProperties(bv.getCtx(), new Point(px, py), displayRuleMatcher.getRenderPropertiesForDataPoint(dp));
    }
  }

  /**
   * Marks points whose y equals the y component's minimum or maximum (and, for parametrized data,
   * whose x equals the x component's extremes). Consecutive hits form a stream: the first hit gets
   * a symbol at once, later hits only record their position, and when a non-hit point or the end
   * of data follows, a symbol is drawn at the last recorded position. Hits at indices 3, 4 and 5
   * thus give symbols at 3 and 5 only.
   */
  private void drawMinMaxMarkers(ResultInfo resultInfo, List<DataPoint> dataPoints, AnnotationProperties dataSet, int xIndex, int yIndex, DisplayRuleMatcher displayRuleMatcher, TransformationMatrix geoAbs2Drawing) throws IOException {
    if (dataSet.getSymbol() == null)
      return;
    // x extremes stay null outside parametrized mapping, so equals(null) never matches and only y
    // extremes mark points.
    Double xmin = null;
    Double xmax = null;
    Double ymin = null;
    Double ymax = null;
    ymin = resultInfo.getComponents()[yIndex].getMin();
    ymax = resultInfo.getComponents()[yIndex].getMax();
    // Only parametrized data has an x component with its own minimum and maximum in the result
    // info.
    if (dataSet.getDataMapping() == DataMapping.PARAMETRIZED) {
      xmin = resultInfo.getComponents()[xIndex].getMin();
      xmax = resultInfo.getComponents()[xIndex].getMax();
    }
    // 0 = no open stream, 1 = a stream with one drawn hit, 2 = a stream whose last hit is recorded
    // in lastx and lasty but not yet drawn.
    int status = 0;
    double lastx = 0.0;
    double lasty = 0.0;
    for (DataPoint dp : dataPoints) {
      Double[] v = dp.getV();
      boolean hit = false;
      if (v[xIndex] != null && v[yIndex] != null) {
        if (v[xIndex].equals(xmin) || v[xIndex].equals(xmax) ||
            v[yIndex].equals(ymin) || v[yIndex].equals(ymax)) {
          double px, py;
          if (geoAbs2Drawing != null) {
            Point p = geoAbs2Drawing.transform(v[xIndex], v[yIndex]);
            px = p.getX();
            py = p.getY();
          } else {
            px = currentXTrans.transformComponent(v[xIndex]);
            py = currentYTrans.transformComponent(v[yIndex]);
            if (isOutOfCanvas(currentXTrans, px) || isOutOfCanvas(currentYTrans, py))
              continue;
          }
          hit = true;
          // The first hit of a stream is drawn immediately; only later hits are deferred.
          if (status == 0) {
            // found the first min/max in this stream.
            drawPointWithRenderProperties(bv.getCtx(), new Point(px, py), displayRuleMatcher.getRenderPropertiesForDataPoint(dp));
            status = 1;
          } else {
            // extend stream and record point
            status = 2;
            lastx = px;
            lasty = py;
          }
        }
      }
      // A non-hit ends the stream; in state 2 the deferred last hit is drawn before the state
      // resets.
      if (!hit) {
        if (status == 2) {
          // last data point was not a hit, so re-draw old point as final point
          drawPointWithRenderProperties(bv.getCtx(), new Point(lastx, lasty), displayRuleMatcher.getRenderPropertiesForDataPoint(dp));
        }
        // anyway restart search for min/max
        status = 0;
      }
    }
    // was the min/max stream still open? If so, draw the last point.
    if (status == 2) {
      // Data ending inside a stream still gets its closing symbol.
      drawPointWithRenderProperties(bv.getCtx(), new Point(lastx, lasty), displayRuleMatcher.getRenderPropertiesForDataPoint(dataPoints.get(dataPoints.size() - 1)));
    }
  }

  /**
   * Puts the numbered wildcards v1..vN for one component group; for MINMIDMAX starting at
   * component 1 this gives v1 = v[1], v2 = v[2] and v3 = v[3].
   */
  private static void addNumberedWildcards(Map<String, Object> wildcards, DataPoint dp, int componentIndex, int numComponents) {
    Double[] v = dp.getV();
    for (int i = 0; i < numComponents; ++i) {
      wildcards.put("v" + Integer.toString(i + 1), v[componentIndex + i]);
    }
  }

  /**
   * Puts the named wildcards of a mapping: value for single values, x and y for pairs, min and max
   * for bands, and for MINMIDMAX the middle value under mid, v and value as well; other mappings
   * add none.
   */
  private static void addPerMappingWildcards(Map<String, Object> wildcards, DataPoint dp, int componentIndex, DataMapping dataMapping) {
    Double[] v = dp.getV();
    switch (dataMapping) {
    case CHRONOLOGICAL:
      wildcards.put("v", v[componentIndex]);
      wildcards.put("value", v[componentIndex]);
      break;
    case PARAMETRIZED:
      wildcards.put("x", v[componentIndex]);
      wildcards.put("y", v[componentIndex + 1]);
      break;
    case MINMAX:
      wildcards.put("min", v[componentIndex]);
      wildcards.put("max", v[componentIndex + 1]);
      break;
    case MINMIDMAX:
      wildcards.put("min", v[componentIndex]);
      wildcards.put("mid", v[componentIndex + 1]);
      wildcards.put("v", v[componentIndex + 1]);
      wildcards.put("value", v[componentIndex + 1]);
      wildcards.put("max", v[componentIndex + 2]);
      break;
    default:
      break;
    }
  }

  /**
   * Takes the time zone from the data set's first constraint reference, and only when that
   * reference resolves to a RangeConstraint; every other case returns null so the caller falls
   * back further.
   */
  private static TimeZone getConstraintTimeZone(TimeZoneProperties dataSet) {
    List<AbstrConstraintRef> refs = dataSet.getConstraintRefs();
    if (refs == null)
      return null;
    if (refs.size() <= 0)
      return null;
    AbstrConstraintRef ref = refs.get(0);
    if (ref == null)
      return null;
    AbstrConstraint constraint = ref.getConstraint();
    if (constraint == null)
      return null;
    if (!(constraint instanceof RangeConstraint))
      return null;
    return ((RangeConstraint) constraint).getTimeZone();
  }

  /**
   * Time zone precedence: the data set's own zone, then its first range constraint's zone, then
   * the base renderer's default zone.
   */
  private TimeZone getDataSetTimeZone(TimeZoneProperties dataSet) {
    TimeZone ret = dataSet.getTimeZone();
    if (ret != null)
      return ret;
    ret = getConstraintTimeZone(dataSet);
    if (ret != null)
      return ret;
    ret = bv.getDefaultTimeZone();
    return ret;
  }

  /**
   * Puts the point's time under timestamp and v0 as a zoned date-time; v[0] is in seconds and
   * becomes epoch milliseconds by multiplying with 1000 and truncating, so 1.5 becomes 1500 ms. A
   * missing time puts null under both names.
   */
  private void addTimestampWildcards(Map<String, Object> wildcards, DataPoint dp, AnnotationProperties dataSet) {
    Double millis = dp.getV()[0];
    if (millis == null) {
      wildcards.put("timestamp", null);
      wildcards.put("v0", null);
    } else {
      ZonedDateTime datetime = ZonedDateTime.ofInstant(Instant.ofEpochMilli((long) (1000.0 * (dp.getV()[0]))), getDataSetTimeZone(dataSet).toZoneId());
      wildcards.put("timestamp", datetime);
      wildcards.put("v0", datetime);
    }
  }

  /**
   * Combines numbered, mapping-specific, timestamp and annotation wildcards for one point;
   * componentIndex selects the component group the values are read from.
   */
  private Map<String, Object> calculateAdditionalWildcards(DataPoint dp, AnnotationProperties dataSet, int componentIndex) {
    Map<String, Object> ret = new HashMap<>();
    addNumberedWildcards(ret, dp, componentIndex, numComponentsForDataMapping.get(dataSet.getDataMapping()));
    addPerMappingWildcards(ret, dp, componentIndex, dataSet.getDataMapping());
    addTimestampWildcards(ret, dp, dataSet);
    ret.put("ann", dp.getAnn());
    ret.put("annotation", dp.getAnn());
    return ret;
  }

  /**
   * Annotates every point with an x value and then, if requested, marks the min/max points.
   * componentIndex selects the component group for wildcards, while xIndex and yIndex select the
   * coordinates used for placement.
   */
  private void drawAnnotations(AnnotationProperties dataSet, ResultSet resultSet, int componentIndex, int xIndex, int yIndex, DisplayRuleMatcher displayRuleMatcher, TransformationMatrix geoAbs2Drawing)
      throws Exception {
    DataPoint[] dataPoints = resultSet.getData();
    for (DataPoint dp : dataPoints) {
      if (dp.getV()[xIndex] != null) {
        Map<String, Object> additionalWildcards = calculateAdditionalWildcards(dp, dataSet, componentIndex);
        drawSingleAnnotation(dp, dataSet, xIndex, yIndex, displayRuleMatcher, additionalWildcards, geoAbs2Drawing);
      }
    }
    // Min/max markers are drawn after all labels, so their symbols lie on top of the text.
    if (dataSet.isShowMinMax())
      drawMinMaxMarkers(resultSet.getResultInfo(), Arrays.asList(dataPoints), dataSet, xIndex, yIndex, displayRuleMatcher, geoAbs2Drawing);
  }

  /**
   * Returns the start indices in v of the component groups drawn on the current ordinate; v[0] is
   * the x or time value, so groups start at 1. With two components per group and five components
   * in total the groups start at 1 and 3 and are checked as groups 0 and 1; a group is kept when
   * TransformationFactory accepts it for the current ordinate.
   */
  private List<Integer> findTargetComponents(int[] targetOrdinates, ComponentInfo[] components, Integer numComponents) {
    List<Integer> ret = new ArrayList<>();
    // A null group size means a single group starting at 1 whose width is not fixed, as for box
    // plots; it is checked as group 0.
    if (numComponents == null) {
      if (TransformationFactory.checkTargetOrdinate(targetOrdinates, 0, currentOrdinateIndex))
        ret.add(1);
    } else {
      // The upper bound keeps only groups that fit completely into the components, so a trailing
      // partial group is ignored.
      for (int componentIndex = 1, i = 0; componentIndex < components.length - numComponents + 1; componentIndex += numComponents, ++i) {
        if (TransformationFactory.checkTargetOrdinate(targetOrdinates, i, currentOrdinateIndex))
          ret.add(componentIndex);
      }
    }
    return ret;
  }

  /**
   * Number of components per group for each data mapping; BOXWHISKER maps to null because a box
   * plot uses all components from index 1 as one group.
   */
  private static Map<DataMapping, Integer> numComponentsForDataMapping = new EnumMap<>(DataMapping.class);

  private static final double legendLineWidth = 30.0;
  private static final double epsilon = 0.00001;

  static {
    numComponentsForDataMapping.put(DataMapping.CHRONOLOGICAL, 1);
    numComponentsForDataMapping.put(DataMapping.PARAMETRIZED, 2);
    numComponentsForDataMapping.put(DataMapping.MINMAX, 2);
    numComponentsForDataMapping.put(DataMapping.MINMIDMAX, 3);
    numComponentsForDataMapping.put(DataMapping.BOXWHISKER, null);
    numComponentsForDataMapping.put(DataMapping.BAR, 1);
  }

  private List<Integer> findTargetComponentsForDataMapping(int[] targetOrdinates, ComponentInfo[] components, DataMapping dataMapping) {
    return findTargetComponents(targetOrdinates, components, numComponentsForDataMapping.get(dataMapping));
  }

  /**
   * Draws one data set for the current ordinate in the current pass. It loads the result set,
   * builds the display rule matcher, sets stroke and fill colours on the context and then draws
   * every component group that belongs to this ordinate. visit(Graph) calls it twice per ordinate,
   * once clipped and once unclipped.
   */
  @Override
  public void visit(DataSet dataset) throws Exception {
    int[] targetOrdinates = dataset.getTargetOrdinates();
    // A data set without target ordinates is drawn only while no ordinate or the first ordinate is
    // active, so it is not repeated for further axes.
    if (targetOrdinates == null || targetOrdinates.length <= 0)
      if (currentOrdinateIndex > 0)
        return;
    // A null result set means the data is not loaded; the data set is skipped with a warning.
    ResultSet resultSet = TransformationFactory.getResultSet(bv, dataset);
    if (resultSet == null) {
      log.warn("data set with URL [" + dataset.getDataUrl() + "] is not yet loaded.");
      return;
    }
    DataPoint[] dataPoints = resultSet.getData();
    ComponentInfo[] components = resultSet.getResultInfo().getComponents();
    // Release segments are only drawn when the result carries exactly two properties; this flag
    // becomes the releaseMapped argument of the line drawing.
    boolean hasTwoProperties = resultSet.getResultInfo().getProperties() != null && resultSet.getResultInfo().getProperties().length == 2;

    IPdfRenderContext ctx = bv.getCtx();
    // Used only as a check: a data set with neither line nor fill colour has nothing to draw and
    // is skipped.
    RGBAColor annotationColor = null;
    RenderProperties defaultRenderProps = GraphHelper.getDefaultRenderProperties(dataset);
    DisplayRuleMatcher displayRuleMatcher = new DisplayRuleMatcher(resultSet.getResultInfo().getProperties(), dataset.getDisplayRules(), defaultRenderProps);
    if (dataset.getLineStyle() != null) {
      ctx.setStrokeStyle(dataset.getLineStyle());
      annotationColor = dataset.getLineStyle().getColor();
    }
    if (dataset.getFillStyle() != null) {
      ctx.setNonStrokingColor(dataset.getFillStyle().getColor());
      if (annotationColor == null)
        annotationColor = dataset.getFillStyle().getColor();
    }
    // Returns before any component is drawn, so the context keeps the colours set above but no
    // path is added.
    if (annotationColor == null)
      return;

    GraphStyle graphStyle = dataset.getGraphStyle();
    // Butt caps end bar lines exactly at their data values instead of extending them by half the
    // line width.
    if (graphStyle == GraphStyle.BAR)
      ctx.setLineCap(LineCapStyle.BUTT);
    if (dataPoints.length <= 0)
      return;

    // Each component group becomes its own curve, so a data set with several groups appears
    // several times on the same axes.
    for (int componentIndex : findTargetComponentsForDataMapping(targetOrdinates, components, dataset.getDataMapping()))
      drawComponent(ctx, dataset, resultSet, dataPoints, componentIndex, hasTwoProperties, graphStyle, displayRuleMatcher);

  }

	/**
	 * Lays out legend entries in a grid of equal-width columns, filling left to right; after the
	 * last column it moves down by the tallest entry of that row. With two columns 100 wide
	 * starting at x 10, entries go to x 10 and 110, and the third entry returns to x 10 below the
	 * taller of the first two.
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

		/**
		 * Called once after each entry is drawn with that entry's height; the row height is the
		 * maximum over the row's entries.
		 */
		public void next(double height)
		{
			maxHeight = Math.max(maxHeight, height);
			++column;
			// On wrap the y moves down because legend coordinates grow upwards and entries stack
			// below the header.
			if(column >= columns) {
				column = 0;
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

	/**
	 * Dispatches one component group, starting at index ic, to the drawing for its data mapping.
	 * Chronological and min/max mappings first expand timeless points and draw inside a saved
	 * context state; parametrized, MINMIDMAX and box plot data are drawn directly. In the
	 * unclipped pass annotations are drawn instead of curves.
	 */
	private void drawComponent(IPdfRenderContext ctx, DataSet dataset, ResultSet rs, DataPoint[] dps, int ic,
			boolean imrel, GraphStyle graphStyle, DisplayRuleMatcher displayRuleMatcher) throws Exception {
		// && binds tighter than ||: the branch covers chronological data of any style, and BAR
		// mapping only with BARS_AT_DATA_POINTS style; other BAR combinations reach the final
		// warning.
		if(dataset.getDataMapping() == DataMapping.CHRONOLOGICAL //
				|| dataset.getDataMapping() == DataMapping.BAR //
				&& dataset.getGraphStyle() == GraphStyle.BARS_AT_DATA_POINTS) //
		{
			// Expanded here so both the clipped curve pass and the unclipped annotation pass see
			// the timeless points as horizontal lines.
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
					// Parametrized data ignores per-point display rules: only the default and
					// release render properties are used.
					StaticDisplayRuleMatcher staticDisplayRuleMatcher = new StaticDisplayRuleMatcher(
							displayRuleMatcher.getDefaultRenderProperties(),
							displayRuleMatcher.getDefaultReleaseRenderProperties());
					if(isClippedContext) {
						if(graphStyle == GraphStyle.LINEAR_TREND) {
							// The pair ic and ic+1 is used as x and y of the trend fit.
							drawLinearTrend(dataset, Arrays.asList(dps), ic, ic + 1);
						} else {
							// Parametrized data is only filled for LINE style; the fill is drawn
							// before the line so the line stays visible on top.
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
						// Parametrized annotations are placed at (v[ic], v[ic+1]) in the unclipped
						// pass.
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
				// With annotations requested, MINMIDMAX is drawn as a single curve through its
				// middle value; the min and max values then only feed the wildcards.
				if(dataset.isShowMinMidMaxAnnotations()) {
					drawAnnotatedMinMidMax(dataset, rs, Arrays.asList(dps), ic, imrel, displayRuleMatcher);
				} else if(dps.length > 0) {
					StaticDisplayRuleMatcher staticDisplayRuleMatcher = new StaticDisplayRuleMatcher(
							displayRuleMatcher.getDefaultRenderProperties(),
							displayRuleMatcher.getDefaultReleaseRenderProperties());
					if(isClippedContext) {
						// The min/max band uses the first and third components of the group (ic
						// and ic+2); the middle component is drawn separately below.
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
								// Min and max are drawn as two independent curves against x in
								// v[0].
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
								// The middle curve uses the release render properties as its
								// normal style and a release variant of those as its release
								// style, so it differs from the min and max curves.
								StaticDisplayRuleMatcher middleDisplayRuleMatcher = new StaticDisplayRuleMatcher(
										displayRuleMatcher.getDefaultReleaseRenderProperties(), 
										GraphHelper.makeReleaseRenderProperties(displayRuleMatcher.getDefaultReleaseRenderProperties()));
								drawLineDataset(dataset, Arrays.asList(dps), 0, ic + 1, rs.getResultInfo().getInterpolationType(), rs.getResultInfo().getShouldDrawInfinityMarker(), imrel, middleDisplayRuleMatcher);
								
								// Without a fill style and with a non-bar style the band is still
								// filled, in the line colour at alpha 0.2, so min and max stay
								// visually linked.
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
						// In the unclipped pass MINMIDMAX is annotated at its middle component.
						drawAnnotations(dataset, rs, ic, 0, ic + 1, displayRuleMatcher, null);
					}
				}
			} else if (dataset.getDataMapping() == DataMapping.BOXWHISKER) {
				// Box plots are only drawn in the clipped pass; they get no annotations.
				if (isClippedContext) {
					drawBoxWhiskerDataset(dataset, Arrays.asList(dps));
				}
			} else {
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
		
		// Least squares fit: slope = Σ(x−x̄)(y−ȳ) / Σ(x−x̄)² and intercept = ȳ − slope·x̄, using
		// only points with both values present. For (0, 1), (1, 3), (2, 5): x̄ = 1, ȳ = 3,
		// numerator 4, denominator 2, so slope 2 and intercept 1.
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
		
		// count is the number of complete points, which can be smaller than the list size.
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
		
		// All x values equal: the slope is undefined, so a vertical line is drawn at the mean x
		// over the graph's full height and no equation is stored.
		if (denominator == 0.0)
		{
			minCanvasX = currentXTrans.transformComponent(xAverage);
			minCanvasY = p1.getY();
			
			maxCanvasX = minCanvasX;
			maxCanvasY = p2.getY();
		}
		else
		{
			// alphaOne is the slope and alphaZero the intercept.
			double alphaOne = numerator / denominator;
			double alphaZero = yAverage - alphaOne * xAverage;
			
			NumberFormat numberFormat = NumberFormat.getInstance(bv.getLocale());
			numberFormat.setMinimumFractionDigits(4);
			numberFormat.setMaximumFractionDigits(4);
			numberFormat.setGroupingUsed(false);
			
			// Four fixed fraction digits in the renderer's locale; the example above reads "y =
			// 2.0000 * x + 1.0000" with a dot as decimal separator.
			String legendString = "y = " + numberFormat.format(alphaOne) + " * x";

			// The sign of the intercept is written as an operator and a zero intercept is omitted,
			// so "+ -1" never appears.
			if (alphaZero > 0.0)
				legendString += " + " + numberFormat.format(alphaZero);
			else if (alphaZero < 0.0)
				legendString += " - " + numberFormat.format(Math.abs(alphaZero));
			
			idToLegendInfo.put(dataSet.getId(), legendString);
			
			// The line spans the graph from p1 to p2 in x: the edges are mapped back to data x,
			// evaluated on the fitted line and mapped to canvas y, so the trend reaches the plot
			// borders whatever the data range.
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

	
	/**
	 * Applies only the parts of the render properties that are set; a null stroke style or fill
	 * colour leaves the context's current setting in place.
	 */
	private static void setRenderPropertiesToContext(IPdfRenderContext context,
			RenderProperties renderProperties) throws IOException {
		StrokeStyle strokeStyle = renderProperties.getStrokeStyle();
		FillStyle fillStyle = renderProperties.getFillStyle();

		if (strokeStyle != null)
			context.setStrokeStyle(strokeStyle);

		if (fillStyle != null && fillStyle.getColor() != null)
			context.setNonStrokingColor(fillStyle.getColor());
	}

	/**
	 * A point without a time value stands for a value valid over the whole x range; it is replaced
	 * by two copies placed at the x component minimum and maximum, so it is drawn as a horizontal
	 * line across the plot. With range 0 to 10, [A(t=1), B(no time), C(t=5)] becomes [A, B at 0, B
	 * at 10, C]. Without timeless points the original array is returned as a list.
	 */
	private List<DataPoint> expandTimelessDataPoints(DataSet dataSet, ResultSet resultSet, ComponentTransformation xTransformation, ComponentTransformation yTransformation)
	{
		DataPoint[] dataPoints = resultSet.getData();
		
		List<DataPoint> adjustedDataPoints = new ArrayList<DataPoint>();
		boolean anyTimelessDataPointBefore = false;
		for (int n = 0; n < dataPoints.length; ++n)
		{
			// Only the time value decides whether a point is timeless; other components may still
			// be missing.
			if (dataPoints[n].getV()[0] == null)
			{
				// At the first timeless point the points before it are copied once; all later
				// regular points are appended one by one below.
				if (!anyTimelessDataPointBefore && n > 0)
					adjustedDataPoints = new ArrayList<DataPoint>(Arrays.asList(dataPoints).subList(0, n));
				
				anyTimelessDataPointBefore = true;
		
				// Copies are changed instead of the originals, because the original points belong
				// to the loaded result set that later passes reuse.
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
		
		// Without timeless points no copy is made at all.
		if (!anyTimelessDataPointBefore)
			return Arrays.asList(dataPoints);
		
		return adjustedDataPoints;
	}
	
	/**
	 * Copies the value and property arrays element by element, so changing v[0] of the copy leaves
	 * the original point unchanged; null arrays stay null.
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

	/**
	 * Draws one chronological curve: first the fill for INTERPOLATE, LINE and BAR styles, inside
	 * saved state so the fill colour changes do not reach the line, then either vector segments or
	 * the line with symbols and bars.
	 */
	private void drawChronologicalMappingGraph(DataSet dataset, List<DataPoint> dataPoints, String interpolationType, Boolean drawInfinityMarker, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws IOException
	{
		GraphStyle graphStyle = dataset.getGraphStyle();
		
		if (dataset.getFillStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.LINE || graphStyle == GraphStyle.BAR)) {
			bv.getCtx().save();
			try {
				drawFilledDataset(dataset, dataPoints, 0, ic, interpolationType, drawInfinityMarker, displayRuleMatcher);
			} finally {
				bv.getCtx().restore();
			}
		}
		if (dataset.getLineStyle() != null) {
			if (graphStyle == GraphStyle.VECTOR) {
				drawVectorDataSet(dataset, dataPoints, currentXTrans, currentYTrans);
			} else {
				drawLineDataset(dataset, dataPoints, 0, ic, interpolationType, drawInfinityMarker, imrel, displayRuleMatcher);
			}
		}
	}

	/**
	 * Curves in the clipped pass, annotations at component ic in the unclipped pass.
	 */
	private void drawChronologicalMapping(DataSet dataset, ResultSet resultSet, List<DataPoint> dataPoints, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws Exception
	{
		if(isClippedContext) {
			drawChronologicalMappingGraph(dataset, dataPoints, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), ic, imrel, displayRuleMatcher);
		} else {
			drawAnnotations(dataset, resultSet, ic, 0, ic, displayRuleMatcher, null);
		}
	}

	/**
	 * Draws the middle component (ic+1) like a chronological series, while annotation wildcards
	 * are still read from the whole group starting at ic.
	 */
	private void drawAnnotatedMinMidMax(DataSet dataset, ResultSet resultSet, List<DataPoint> dataPoints, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws Exception
	{
		int ic1 = ic + 1;
		if(isClippedContext) {
			drawChronologicalMappingGraph(dataset, dataPoints, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), ic1, imrel, displayRuleMatcher);
		} else {
			drawAnnotations(dataset, resultSet, ic, 0, ic1, displayRuleMatcher, null);
		}
	}

	/**
	 * Draws min/max data: an optional band, then either vertical bars or two curves. The decisions
	 * use the default render properties, while the curves use the full matcher so display rules
	 * still colour individual points. In the unclipped pass both bounds are annotated, each with
	 * wildcards from the whole group.
	 */
	private void drawMinMaxMapping(DataSet dataSet, ResultSet resultSet, List<DataPoint> dataPoints, int ic, boolean imrel, DisplayRuleMatcher displayRuleMatcher) throws Exception
	{
		RenderProperties renderProperties = displayRuleMatcher.getDefaultRenderProperties();
		IPdfRenderContext ctx = bv.getCtx();
		if(isClippedContext) {
			GraphStyle graphStyle = dataSet.getGraphStyle();
			// The band uses the render properties' fill, which is only drawn for INTERPOLATE, LINE
			// and BAR styles.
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
						// Without a fill style, curve styles get a band in the stroke colour at
						// alpha 0.2; save and restore keep that colour away from the curves drawn
						// next.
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
				// Both bounds are drawn against x in v[0]; there is no middle component in this
				// mapping.
				if(renderProperties.getStrokeStyle() != null) {
					drawLineDataset(dataSet, dataPoints, 0, ic, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), imrel, displayRuleMatcher);
					drawLineDataset(dataSet, dataPoints, 0, ic + 1, resultSet.getResultInfo().getInterpolationType(), resultSet.getResultInfo().getShouldDrawInfinityMarker(), imrel, displayRuleMatcher);
				}
			}
		} else {
			// Each bound gets its own annotation pass, so a label template can appear at both the
			// min and the max position.
			drawAnnotations(dataSet, resultSet, ic, 0, ic, displayRuleMatcher, null);
			drawAnnotations(dataSet, resultSet, ic, 0, ic + 1, displayRuleMatcher, null);
		}
	}
	
	@Override
	public void visit(final Graph graph) throws Exception {
		IPdfRenderContext ctx = bv.getCtx();
		// Legend extras come from trend lines of this graph only; clearing here drops equations
		// left over from the previous graph.
		idToLegendInfo.clear();
		currentGraph = graph;
		ctx.save();
		try {
			Point p1 = graph.getP1();
			Point p2 = graph.getP2();
			double w = p2.getX() - p1.getX();
			double h = p2.getY() - p1.getY();

			List<DataSet> dataSets = graph.getDataSets();
			// Inspecting the data sets first tells whether the graph shows name-grouped bars,
			// interval bars or regular curves.
			dataSetInfo = TransformationFactory.inspectDataSets(bv, dataSets);
			
			DisplayRange xRange = TransformationFactory.getXRange(bv, graph);
			DisplayRange[] yRanges = new DisplayRange[graph.getOrdinates().size()];
			for (int i = 0; i < graph.getOrdinates().size(); i++)
				yRanges[i] = TransformationFactory.getYRange(bv, graph, i);
			
			// p3 and p4 are the two remaining plot corners, (p2.x, p1.y) and (p1.x, p2.y); axes
			// and grids are drawn between pairs of these four points.
			Point p3 = new Point(graph.getP2().getX(), graph.getP1().getY());
			Point p4 = new Point(graph.getP1().getX(), graph.getP2().getY());
			
			Axis xAxis = graph.getAbscissa();
			// paint gridMetric
			if (xAxis.getGridMetric() != null) {
				// For an inverted x range the grid line runs from p3 to p1, so its values advance
				// in the opposite canvas direction.
				if (xRange.isInverse()) {
					currentP1 = p3;
					currentP2 = p1;
				}
				else {
					currentP1 = p1;
					currentP2 = p3;
				}
				// The grid delta points from p1 to p4, across the plot, so grid lines span the
				// full height.
				currentGridDelta = new Point(p4.getX() - p1.getX(), p4.getY() - p1.getY());
				currentRange = xRange;
				currentOrdinateIndex = -1;
				// The grid helper uses the first ordinate's visibility to decide on the grid line
				// along that axis.
				if (graph.getOrdinates().size() > 0)
					currentOtherAxisVisibility = graph.getOrdinates().get(0).getVisibility();
				else
					currentOtherAxisVisibility = null;
				visit(xAxis.getGridMetric());				
			}

			List<Axis> ordinates = graph.getOrdinates();
			AxisVisibility otherAxisVisibility = xAxis.getVisibility();
			// Y axes are drawn before the abscissa; logMinIsZero is false for regular graphs.
			drawYAxesWithGrid(p1, p2, ordinates, yRanges, otherAxisVisibility, false);
			
			// draw abscissa axis
			currentRange = xRange;
			currentOrdinateIndex = -1;
			currentOtherAxisVisibility = null;

			// maybe draw lower abscissa axis
			currentP1 = p1;
			// The lower abscissa runs from p1 to p3 with its delta pointing into the plot; when it
			// is not visible only a frame line is drawn.
			currentP2 = p3;
			// An axis visible at its minimum side or on both sides gets full ticks and labels at
			// the lower edge.
			if (xAxis.getVisibility() == AxisVisibility.VISIBLE_MIN || xAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				currentGridDelta = new Point(p4.getX() - p1.getX(), p4.getY() - p1.getY());
				visit(xAxis);
			}
			else
				// default invisible
				drawAxisLine(xAxis);

			// maybe draw upper abscissa axis
			currentP1 = p4;
			// The upper abscissa runs from p4 to p2 and uses the reversed delta, so its ticks
			// point down into the plot.
			currentP2 = p2;
			if (xAxis.getVisibility() == AxisVisibility.VISIBLE_MAX || xAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				currentGridDelta = new Point(p1.getX() - p4.getX(), p1.getY() - p4.getY());
				visit(xAxis);
			}
			else
				// default invisible
				drawAxisLine(xAxis);

			// Name-grouped bars replace all other data set drawing, including the second,
			// unclipped pass and the x transformation.
			if (dataSetInfo.getNameGroupedDataSets().size() > 0) {
				paintNameGroupedBars(dataSetInfo.getNameGroupedDataSets(), dataSetInfo.getNameGroupedBarInfo(), p1, p2, graph, yRanges);
			}
			else {
												
				// The x transformation exists only in this branch, which is why data sets are only
				// visited here.
				currentXTrans = TransformationFactory.getComponentTransformation(p1.getX(), p2.getX(), xAxis, xRange);
	
				// Interval bars are drawn before the clip; their own clamping keeps them within
				// the canvas range.
				paintIntervalGroupedBars(dataSetInfo.getIntervalDataSets(), p1, p2, graph, yRanges);
				// paint data sets
				ctx.save();
				try {
					// The clip rectangle is the plot area, so curves leaving the y range are cut
					// at the border.
					ctx.addRectangle(p1.getX(), p1.getY(), w, h);
					ctx.clip(FillAlgorithm.NON_ZERO_WINDING);
					// Tells drawComponent that this is the curve pass.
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
					// Second pass without clipping: drawComponent now draws annotations, whose
					// labels may extend beyond the plot.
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
				// The legend starts at the legend point's y; the header, if present, is drawn
				// first and the entries start below its height.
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
				// Columns share the legend width evenly.
				final TableHelper tableHelper = new TableHelper(graph.getLegendP1().getX(), y, graph.getLegendColumns(),
						graph.getLegendWidth() / graph.getLegendColumns());
				
				// When at most one data set has display rules, its rule entries are labelled with
				// the property label alone; with several, the data set label is prefixed to tell
				// them apart.
				int numberOfDataSetsWithDisplayRules = 0;
				for (DataSet dataSet : dataSets) {
					final List<AbstrDisplayRule> displayRules = dataSet.getDisplayRules();
					numberOfDataSetsWithDisplayRules += (displayRules != null && displayRules.size() != 0) ? 1 : 0;
				}
				
				for (DataSet ds : dataSets) {
					// Only data sets shown in the legend get an entry.
					if (!ds.isShowInLegend())
						continue;
					ResultSet rs = TransformationFactory.getResultSet(bv, ds);
					ResultInfo ri = rs != null ? rs.getResultInfo() : null;
					if (ds.getDisplayRules() == null || ds.getDisplayRules().size() == 0) {
						ctx.save();
						try {
							ctx.translateAndRotate(tableHelper.getX() + 30.0, tableHelper.getY(), 0.0);
							RenderProperties renderProperties = GraphHelper.getDefaultRenderProperties(ds);
							drawDataSetLegendLine(graph.getLegendFontSize(), ds.getGraphStyle(), renderProperties);
							String txt;
							// With min/max display the label is extended by the extremes of the
							// result info, formatted with the data set's precision in the
							// renderer's locale and without grouping; with precision 2, 3.14159
							// becomes "3.14".
							if (ds.isShowMinMax() && ri != null) {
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
									// Parametrized results alternate x and y components from index
									// 1, so pairs (i, i+1) give the x and y extremes separately.
									for (int i = 1; i + 1 < ri.getComponents().length; i += 2) {
										ComponentInfo rc;
										rc = ri.getComponents()[i];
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
									// For other mappings the extremes are taken over all value
									// components together.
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
							// The label is drawn at the entry origin; the context is then moved
							// down by its height so the trend equation, if any, appears below it.
							double height = drawLegendText(graph, txt, tableHelper.getWidth() - 30.0);
							// The text and equation heights are added so the grid advances past
							// both lines.
							ctx.translateAndRotate(0.0, -height, 0.0);
							height += drawAdditionalLegendString(graph, ds, tableHelper.getWidth() - 30.0);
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
							// Each display rule gets its own entry with the sample drawn in that
							// rule's render properties.
							ctx.save();
							try {
								ctx.translateAndRotate(tableHelper.getX() + 30.0, tableHelper.getY(), 0.0);
								// Data set display rules are expected here, since the legend needs
								// their result property keys.
								DataSetDisplayRule displayRule = (DataSetDisplayRule) abstrDisplayRule;
								RenderProperties displayRuleRenderProperties = GraphHelper.getRenderPropertiesForDisplayRule(ds, displayRule);
								drawDataSetLegendLine(graph.getLegendFontSize(), ds.getGraphStyle(),displayRuleRenderProperties);
								String resultPropertyKey = displayRule.getResultPropertyKey(); 
								// "?" is shown when the rule's property key is not among the
								// result's properties or no result is loaded.
								String resultPropertyLabel = "?";
								if(ri != null && ri.getProperties() != null) {
									for(int z=0; z<ri.getProperties().length; z++) {
										if(ri.getProperties()[z].getKey() != null && ri.getProperties()[z].getKey().equals(resultPropertyKey)) {
											resultPropertyLabel = ri.getProperties()[z].getLabel();
											break;
										}
									}
								}
								String text;
								// The data set label is joined to the property label with an en
								// dash only when several data sets carry rules.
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
			// Resets all per-graph state even after an exception, so a following graph or table
			// does not use stale transformations or endpoints.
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

	/**
	 * Draws all ordinates and their grids and records the plot rectangle in
	 * currentBoundingBoxWithAxes. Visible axes on the same side are stacked 30 units apart, offset
	 * along the grid delta; only the first ordinate draws a grid. Sides without any axis get a
	 * plain frame line at the end.
	 */
	private void drawYAxesWithGrid(Point p1, Point p2, List<Axis> ordinates, DisplayRange[] displayRanges, 
			AxisVisibility otherAxisVisibility, boolean logMinIsZero) throws Exception {

		double leftIndent = 0.0, rightIndent = 0.0;
		
		// The axis and caption helpers read this rectangle.
		currentBoundingBoxWithAxes = new BoundingBox(p1.getX(), p1.getY(), p2.getX(), p2.getY());

		Point p3 = new Point(p2.getX(), p1.getY());
		Point p4 = new Point(p1.getX(), p2.getY());
		
		// The current fields are set per ordinate because visit(Axis) and visit(GridMetric) take
		// their parameters from them.
		for (int n = 0; n < ordinates.size(); n++) {
			currentOrdinateIndex = n;
			currentRange = displayRanges[n];
			currentOtherAxisVisibility = otherAxisVisibility;
			currentLogMinIsZero = logMinIsZero;
			Axis yAxis = ordinates.get(n);

			// Only the first ordinate's grid is drawn, so several y axes do not produce
			// overlapping grids.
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
				// The first axis on the left sits on the plot edge; each further one is moved by
				// leftIndent units along the grid delta. With a plot 400 wide, fac = 30 / 400
				// shifts the second axis by 30 units.
				if (leftIndent == 0.0) {
					currentP1 = p1;
					currentP2 = p4;
				}
				else {
					double ld = Math.hypot(currentGridDelta.getX(), currentGridDelta.getY());
					double fac = leftIndent / ld;
					currentP1 = new Point(p1.getX() + fac * currentGridDelta.getX(), p1.getY() + fac * currentGridDelta.getY());
					currentP2 = new Point(p4.getX() + fac * currentGridDelta.getX(), p4.getY() + fac * currentGridDelta.getY());
				}
				// leftIndent is raised after drawing, so it also records whether any left axis was
				// drawn.
				leftIndent += 30.0;
				visit(yAxis);
			}

			// maybe draw right ordinate axis
			if (yAxis.getVisibility() == AxisVisibility.VISIBLE_MAX || yAxis.getVisibility() == AxisVisibility.VISIBLE_BOTH) {
				currentGridDelta = new Point(p1.getX() - p3.getX(), p1.getY() - p3.getY());
				// The last ordinate's right axis sits on the plot edge; others are moved by
				// rightIndent against the grid delta.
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

		// A zero indent means no axis was drawn on that side, so a frame line with the first
		// ordinate's tick width closes the plot there.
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

	/**
	 * Draws a legend sample between x = -30 and x = -5 relative to the context origin, which
	 * callers place at the entry. A fill draws a rectangle from 0.1 to 0.6 font sizes below the
	 * origin with the line on its upper edge; without fill the line sits 0.37 font sizes down. For
	 * font size 10 the box spans -1 to -6 and the line is at -1, or at -3.7 without fill.
	 */
	private void drawDataSetLegendLine(double legendFontSize, GraphStyle graphStyle,
			RenderProperties renderProperties) throws IOException {
		IPdfRenderContext ctx = bv.getCtx();
		double lineY;
		// POINT style has no line or area sample, only the symbol.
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
			// Without a box the line is placed near the middle of the first text line.
			lineY = legendFontSize * -0.37;
		}
		if (renderProperties.getStrokeStyle() != null && graphStyle != GraphStyle.POINT) {
			ctx.setStrokeStyle(renderProperties.getStrokeStyle());
			ctx.moveTo(-30.0, lineY);
			ctx.lineTo(-5.0, lineY);
			ctx.stroke();
		}
		if (renderProperties.getStrokeStyle() != null && (graphStyle == GraphStyle.INTERPOLATE || graphStyle == GraphStyle.POINT)) {
			ctx.setStrokeStyle(renderProperties.getStrokeStyle());
			boolean doFill = renderProperties.getSymbolFillStyle() != null;
			if (doFill) {
				ctx.setNonStrokingColor(renderProperties.getSymbolFillStyle().getColor());
			}
			// The symbol is centred at x = -17.5, the middle of the sample.
			if (renderProperties.getSymbol() != null && renderProperties.getSymbolSize() != null) {
				double scale = renderProperties.getSymbolSize() * 0.5;
				StyledPointDrawHelper.drawStyledPoint(ctx, new Point(-17.5, lineY), renderProperties.getSymbol(), scale, doFill);
			}
		}
	}
	
	/**
	 * @return The height of the text block
	 */
	private double drawLegendText(Graph graph, String txt, double width) throws Exception {
		// Draws top-aligned text at the current origin, wrapped at the given width, and returns
		// its height so the caller can advance the legend grid.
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

	/**
	 * Draws the extra legend line stored for the data set, such as a trend equation, and returns
	 * its height, or 0 when there is none.
	 */
	private double drawAdditionalLegendString(Graph graph, DataSet dataSet, double width) throws Exception {
		String legendString = idToLegendInfo.get(dataSet.getId());
		if (legendString != null) {
			return drawLegendText(graph, legendString, width);
		}
		return 0d;
	}
	
	
	/**
	 * Draws interval bars: all points of all data sets are grouped by x, and each x within the x
	 * range gets a slot up to the next x (or the range maximum for the last one). The slot, minus
	 * margins at both ends, is split into one bar per data set, side by side in data set order;
	 * bars run from the canvas position of 0 to the value, clamped to the canvas range.
	 */
	private void paintIntervalGroupedBars(List<DataSet> dataSets, Point p1,
			Point p2, Graph graph, DisplayRange[] yRanges) throws IOException {
		
		if (dataSets.size() == 0) {
			return;
		}
		// Keyed by x value, then by data set id, so a data set with several points at one x keeps
		// only the last.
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
					xToPointInfo.get(x).put(dataSet.getId(), dataPoint);
				}
			}
		}
		// Sorting the distinct x values defines the slot order; each slot ends at the next x.
		List<Double> xList = new ArrayList<Double>(xToPointInfo.keySet());
		Collections.sort(xList);
		ComponentTransformation xTransformation = currentXTrans;
		// Each data set uses the transformation of its first target ordinate; a data set without a
		// matching ordinate makes this throw.
		List<ComponentTransformation> yTransformations = getYTransformations(dataSets, p1, p2, graph, yRanges);
		double xMinValue = xTransformation.getComponentMin();
		double xMaxValue = xTransformation.getComponentMax();
		for (int n=0; n < xList.size(); n++) {
			Double x = xList.get(n);
			// The maximum itself is excluded because its slot would have no width.
			if (x >= xMinValue && x < xMaxValue) {
				double transformedX = xTransformation.transformComponent(x);
				// The last x gets a slot that ends at the x range maximum.
				Double nextX = n < xList.size() - 1 ? xList.get(n+1).doubleValue() : xMaxValue;
				double transformedNextX = xTransformation.transformComponent(nextX);
				// Slot width in canvas units; each data set gets an equal share of it.
				Double width = transformedNextX - transformedX;
				Double widthPerBar = width/dataSets.size();
				// Leave some space from the edges
				Double extraSpace;
				// The margin is a quarter, a third or half of one bar's share for one, two or more
				// data sets.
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
							// Bars divide the margin-reduced slot in proportion to their shares:
							// with two data sets and a slot from 100 to 160, the share is 30 and
							// the margin 10, so the bars span 110 to 130 and 130 to 150.
							Double x0 = xx0 + z * widthPerBar/width * (xx1 - xx0);
							Double x1 = xx0 + (z+1) * widthPerBar/width * (xx1 - xx0);
							ComponentTransformation yTransformation = yTransformations.get(z);
							double y0 = yTransformation.transformComponent(0.0);
							double y1 = yTransformation.transformComponent(dataPoint.getV()[1]);
							// Clamping assumes the canvas minimum is below the maximum: bars whose
							// two ends both lie below or both above the canvas are skipped, others
							// are cut at the canvas limits.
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
							// Saved state keeps each bar's stroke and fill settings from reaching
							// the next bar.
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

	/**
	 * Draws bars grouped by the points' annotations: each distinct annotation is a group, groups
	 * are sorted with the locale's collator and placed left to right in equal widths. Within a
	 * group each data set's bar has the width groupWidth / (bars per group + 1) and starts half a
	 * bar in. With width 600, three groups and three bars per group, each group is 200 wide, bars
	 * are 50 wide and span 25-75, 75-125 and 125-175 within the group.
	 */
	private void paintNameGroupedBars(List<DataSet> dataSets,
			NameGroupedBarInfo nameGroupedBarInfo, Point p1,
			Point p2, Graph graph, DisplayRange[] yRanges) throws IOException {
		
		if (dataSets.size() == 0 || nameGroupedBarInfo == null) {
			return;
		}
		// Keyed by annotation, then by data set id, so a data set with several points under one
		// annotation keeps only the last.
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
				annotationToPointInfo.get(annotation).put(dataSet.getId(), dataPoint);
			}
		}
		List<String> annotationList = new ArrayList<String>();
		for (String annotation : annotationToPointInfo.keySet()) {
			annotationList.add(annotation);
		}
		
		Locale locale = bv.getLocale();
		// Collator order sorts group labels as words of the renderer's language rather than by
		// character codes.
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
		// The group count comes from the data set inspection, while the loop below advances one
		// group per distinct annotation.
		double groupWidth = (canvasMax - canvasMin)/nameGroupedBarInfo.getNumberOfGroups();
		double currGroupX = canvasMin;
		// The extra bar width is spread as half a bar on each side of the group, separating
		// neighbouring groups.
		double barWidth = groupWidth/(nameGroupedBarInfo.getNumberOfBarsPerGroup() + 1);
		for (int n=0; n < annotationList.size(); n++) {
			String annotation = annotationList.get(n);
			Map<String, DataPoint> pointInfo = annotationToPointInfo.get(annotation);
			for (int z=0; z < dataSets.size(); z++) {
				DataSet dataSet = dataSets.get(z);
				if (pointInfo.containsKey(dataSet.getId())) {
					DataPoint dataPoint = pointInfo.get(dataSet.getId());
					if (dataPoint.getV() != null && dataPoint.getV().length >= 2 && dataPoint.getV()[1] != null) {
						// Bar z starts z + 0.5 bar widths after the group start.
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
			// The next group starts one group width further, whether or not any bar was drawn in
			// this one.
			currGroupX += groupWidth;
		}
	}

	/**
	 * Builds one y transformation per data set in the same order, so callers can index it with the
	 * data set's position; a data set with no matching ordinate makes this throw.
	 */
	private List<ComponentTransformation> getYTransformations(
			List<DataSet> dataSets, Point p1, Point p2, Graph graph,
			DisplayRange[] yRanges) {
		List<ComponentTransformation> yTransformations = new ArrayList<ComponentTransformation>();
		for (DataSet dataSet : dataSets) {
			ComponentTransformation yTransformation = getYTransformation(dataSet, p1, p2, graph, yRanges);
			if (yTransformation == null) {
				throw new IllegalArgumentException("No target ordinate could be detected for dataSet " + dataSet.getId());
			}
			yTransformations.add(yTransformation);
		}
		return yTransformations;
	}
	
	
	/**
	 * Uses the first target ordinate, or ordinate 0 when none is given; an index beyond the
	 * graph's ordinates gives null.
	 */
	private ComponentTransformation getYTransformation(DataSet dataSet, Point p1, Point p2, Graph graph,
			DisplayRange[] yRanges) {
		int[] targetOrdinateIndices = dataSet.getTargetOrdinates();
		// Only the first entry is used; further target ordinates are ignored for bars.
		Integer targetOrdinateIndex = (targetOrdinateIndices != null && targetOrdinateIndices
				.length > 0) ? targetOrdinateIndices[0] : 0;
		List<Axis> ordinates = graph.getOrdinates();
		Axis targetOrdinate = (targetOrdinateIndex < ordinates.size()) ? ordinates.get(targetOrdinateIndex) : null;
		if (targetOrdinate != null) {
			DisplayRange yRange = yRanges[targetOrdinateIndex];
			ComponentTransformation yTransformation = TransformationFactory.getComponentTransformation(p1.getY(),
					p2.getY(), targetOrdinate, yRange);
			return yTransformation;
		}
		return null;
	}


	/**
	 * Fills and/or strokes a rectangle with the data set's styles: fill and stroke together when
	 * both are set, otherwise only the one that is set; with neither, no path is added at all.
	 */
	private void fillAndOrStrokeRectangle(DataSet dataSet, Double x, Double y, Double w,
			Double h) throws IOException {
		StrokeStyle lineStyle = dataSet.getLineStyle();
		if (lineStyle != null) {
			bv.getCtx().setStrokeStyle(lineStyle);		
		}
		FillStyle fillStyle = dataSet.getFillStyle();
		// A fill style without colour still fills, with whatever fill colour the context already
		// has.
		if (fillStyle != null && fillStyle.getColor() != null) {
			bv.getCtx().setNonStrokingColor(fillStyle.getColor());
		}
		// The rectangle is only added when it will be painted, so no unpainted path is left on the
		// context.
		if (lineStyle != null || fillStyle != null) {
			bv.getCtx().addRectangle(x, y, w, h);
		}
		// fillAndStroke paints both in one operation, placing the stroke on top of the fill.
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

	/**
	 * Fills the current cell rectangle with the cell's own background colour.
	 */
	private void drawCellFill(AbstrTableCell<?> cell) throws IOException {
		drawCellFill(cell, cell.getBackgroundColor());
	}
		
	/**
	 * Fills the rectangle spanned by p1X..p2X and p1Y..p2Y; saved state keeps the fill colour from
	 * leaking into text drawing.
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
	
	/**
	 * Draws cell content inside the padded cell: the anchor point is placed at the left, middle or
	 * right and the bottom, middle or top of the padded box according to the alignment. The text
	 * is clipped to the unpadded cell. For a cell from x 0 to 100 with padding 5 on each side, the
	 * padded box is 5..95 and CENTER alignment anchors at x 50.
	 */
	private void drawCellText(AbstrTableCell<?> cell, ITextEntity content, Font font, double fontSize, RGBAColor textColor) throws Exception {
		// p1 is the lower-left corner of the cell, so bottom padding moves the box up and top
		// padding shortens it from above.
		double x = p1X + cell.getPaddingLeft();
		double y = p1Y + cell.getPaddingBottom();
		double w = p2X - (x + cell.getPaddingRight());
		double h = p2Y - (y + cell.getPaddingTop());
		
		// Horizontal and vertical placement are chosen independently from the nine alignment
		// values; left and bottom keep the padded corner.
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
		// Wrapping uses the full cell width, not the padded width.
		if (cell.getLineWrap() != null && cell.getLineWrap().equals(LineWrap.BETWEEN_WORDS)) {
			richtextRenderer.setLineBreakWidth(Math.abs(p2X-p1X));
		}
		
		// Only plain richtext cells resolve wildcards against their own constraints; the base
		// renderer's constraint references are swapped in for the text layout and restored
		// afterwards even on error.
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
		
		// Clipping to the cell keeps long or rotated text from painting over neighbouring cells.
		try {
			ctx.save();
			ctx.addRectangle(p1X, p1Y, p2X - p1X, p2Y - p1Y);
			ctx.clip(FillAlgorithm.NON_ZERO_WINDING);
			if (cell.getAngle() != 0) {
				// Render rotated text
				double angleRadians = Math.toRadians(cell.getAngle());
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
	 * Table layout helpers: for UP and DOWN foldouts a logical row runs along y and a column along
	 * x; for LEFT and RIGHT the roles swap, so a logical row runs along x and a column along y.
	 * This one sets the start edge of the first row: the partition's top for vertical, its left
	 * for horizontal.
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

	
	/**
	 * Resets the start edge of the first column at the beginning of each row: the left edge for
	 * vertical, the top edge for horizontal.
	 */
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
	 * Sets the cell's far column edge to its near edge; increment2XByCellWidth then widens it by
	 * each spanned column.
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


	/**
	 * Widens the cell by one spanned column: right for vertical, downwards for horizontal.
	 */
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
	 * Sets the cell's far row edge to the row start; decrement1YByCellHeight then extends it by
	 * each spanned row.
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
	 * Extends the cell by one spanned row: downwards for vertical, to the right for horizontal.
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
	 * The next cell in the row starts at the far edge of the cell just drawn.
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
	 * Skips a column that is covered by a cell from an earlier row or lies beyond the last cell.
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
	/**
	 * Moves the row start to the next row after all columns of a row are done.
	 */
	private void decrement2YByRowHeight(Table table, FoldoutDirection foldoutDirection, int row) {
		if (isVerticalFoldout(foldoutDirection))
			p2Y -= getRowHeight(table,foldoutDirection,row);
		else if (isHorizontalFoldout(foldoutDirection))
			p1X += getRowHeight(table,foldoutDirection,row);
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	
	/**
	 * After a partition, resets the column start to the partition's left edge.
	 */
	private void initialize1XForBorderLoop(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection))
			p1X = currentP1.getX();
		else if (isHorizontalFoldout(foldoutDirection))
			p2X = currentP1.getX();
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	/**
	 * After a partition, resets the row start to the partition's top edge.
	 */
	private void initialize1YForBorderLoop(FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection))
			p1Y = currentP2.getY();
		else if (isHorizontalFoldout(foldoutDirection))
			p2Y = currentP2.getY();
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	protected void renderHTablePartitionDown(Table table, int rowZero, int rown, int cell0, boolean first, boolean last) throws Exception {
		renderHTablePartitionDown(table, rowZero, rown, cell0, first, last, table.getDirection());
	}
	
	/**
	 * Draws rows row0 to rown-1 of the table inside the partition given by currentP1 and
	 * currentP2, taking cells in order from cell0. coverage counts, per column, how many more rows
	 * an earlier multi-row cell occupies; covered columns are skipped. Each cell is drawn over its
	 * spanned rectangle and then its four borders are drawn, using inner borders of data cells at
	 * seams between partition copies.
	 */
	protected void renderHTablePartitionDown(Table table, int row0, int rown, int cell0, boolean first, boolean last, FoldoutDirection foldoutDirection) throws Exception {
		if (log.isDebugEnabled())
			log.debug("Called renderHTablePartitionDown for row0 = "+row0+", rown = " + rown + ", cell0 = "+cell0+", first = "+first+", last = "+last);
		int cellIndex = cell0;
		// Fresh coverage for each call, because each copy of a partition starts over from cell0.
		int [] coverage = constructEmptyCoverageArray(table, foldoutDirection);
		// Null for the last copy, whose bottom edge uses the table's own borders.
		TableCellBorder [] innerBorder = initializeInnerBorder(table, last, foldoutDirection);
		initialize2YForRowLoop(foldoutDirection);
		if (log.isDebugEnabled())
			log.debug("Render: After initialize2YForRowLoop: p1 = ("+p1X+", "+p1Y+"), p2 = ("+p2X+", "+p2Y+")");
		List<AbstrTableCell<?>> cells = table.getCells();
		List<List<TableCellBorder>> cellBorders = table.getCellBorders();
		// Filled from the first cell seen in each column during this call; recognised border seams
		// of later rows use these.
		TableCellBorder [] innerBorders = initializeInnerBorders(table, foldoutDirection);
		for (int rowIndex = row0 ; rowIndex < rown ; ++rowIndex) {
			initialize1XForColumnLoop(foldoutDirection);
			printPointMessage("==> After initialize1XForColumnLoop:","rowIndex", "" + rowIndex);
			int numberOfColumns = getNumberOfColumns(table, foldoutDirection);
			for (int columnIndex = 0 ; columnIndex < numberOfColumns ; ) {
				// A column still covered by a cell from a previous row only advances the position.
				if (coverage[columnIndex] > 0) {
					increment1XByColumnWidth(table, foldoutDirection, columnIndex);
					++columnIndex;
					printPointMessage("==> Cell covered by multi-row cell from prev. row","columnIndex", "" + columnIndex);
					continue;
				}
				// Columns after the last cell are marked covered for one row and left empty.
				if (cellIndex >= cells.size()) {
					coverage[columnIndex] = 1;
					if (innerBorder != null)
						innerBorder[columnIndex] = null;
					increment1XByColumnWidth(table, foldoutDirection, columnIndex);
					printPointMessage("==> No cells left, after increment1XByColumnWidth:","columnIndex", "" + columnIndex);
					++columnIndex;
					continue;
				}
				AbstrTableCell<?> cell = cells.get(cellIndex);
				int colSpan = getColumnSpan(table, foldoutDirection, cell);
				int rowSpan = getRowSpan(table, foldoutDirection, cell);
				// Data and time-key cells supply the inner border for every column they span;
				// other cells set null, meaning no seam border.
				if (innerBorders[columnIndex] == null) {
					for (int currColumnIndex = columnIndex ; currColumnIndex < columnIndex +  colSpan; ++currColumnIndex) {
						if (cell instanceof DataUrlTableCell)
							innerBorders[currColumnIndex] = ((DataUrlTableCell) cell).getInnerBorder();
						else if (cell instanceof TimeKeyTableCell)
							innerBorders[currColumnIndex] = ((TimeKeyTableCell) cell).getInnerBorder();
						else
							innerBorders[currColumnIndex] = null;
					}
				}
				++cellIndex;
				initialize2XForCellRender(foldoutDirection);
				printPointMessage("==> After initialize2XForCellRender:","cellIndex", ""+cellIndex);
				// Every spanned column is covered for the cell's row span; the decrement at the
				// end of the row leaves rowSpan-1 further rows covered.
				for (int currColumnIndex = columnIndex ; currColumnIndex < columnIndex +  colSpan; ++currColumnIndex) {
					coverage[currColumnIndex] = rowSpan;
					if (innerBorder != null) {
						if (cell instanceof DataUrlTableCell)
							innerBorder[currColumnIndex] = ((DataUrlTableCell) cell).getInnerBorder();
						else if (cell instanceof TimeKeyTableCell)
							innerBorder[currColumnIndex] = ((TimeKeyTableCell) cell).getInnerBorder();
						else
							innerBorder[currColumnIndex] = null;
					}
					increment2XByCellWidth(table, foldoutDirection,
							currColumnIndex);
					printPointMessage("==> After increment2XByCellWidth:","currColumnIndex", ""+currColumnIndex);
				}
				initialize1YForCellRender(foldoutDirection);
				printPointMessage("==> After initialize1YForCellRender:",null,null);
				// The cell's height grows by each spanned row.
				for (int currRowIndex = rowIndex ; currRowIndex < rowIndex + rowSpan ; ++currRowIndex) {
					decrement1YByCellHeight(table, foldoutDirection, currRowIndex);
					printPointMessage("==> After decrement1YByCellHeight:","currRowIndex", ""+currRowIndex);
				}
				// .. and now draw ...
				printPointMessage("==> Painting with",null,null);
				// The cell corners are saved because each border below collapses the rectangle to
				// one edge and must restore it afterwards.
				double prev1x = p1X, prev1y = p1Y, prev2x = p2X, prev2y = p2Y;
				TableCellBorder currentInnerBorder = innerBorders[columnIndex];
				cell.accept(this);
				// The first row of a partition copy that is not the first one uses the inner
				// border as its top, joining it to the copy above.
				TableCellBorder topBorder = getTopBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,!first && rowIndex == row0);
				if (topBorder != null) {
					p1Y = prev2y;
					topBorder.accept(this);
					p1Y = prev1y;
				}
				// Setting p2Y to the bottom turns the rectangle into the bottom edge line; the
				// last row of a copy that is not the last uses the inner border.
				TableCellBorder bottomBorder = getBottomBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,rowSpan,!last && rowIndex == rown - 1);
				if (bottomBorder != null) {
					p2Y = prev1y;
					bottomBorder.accept(this);
					p2Y = prev2y;
				}
				// p2X = left edge gives the vertical left border line.
				TableCellBorder leftBorder = getLeftBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,!first && rowIndex == row0);
				if (leftBorder != null) {
					p2X = prev1x;
					leftBorder.accept(this);
					p2X = prev2x;
				}
				// p1X = right edge gives the right border line; its border index is shifted by the
				// column span.
				TableCellBorder rightBorder = getRightBorder(foldoutDirection,cellBorders,currentInnerBorder,columnIndex,rowIndex,colSpan,!last && rowIndex == rown - 1);
				if (rightBorder != null) {
					p1X = prev2x;
					rightBorder.accept(this);
					p1X = prev1x;
				}
				// The next cell in this row starts where this one ended.
				increment1XToEndOfCell(foldoutDirection);
				columnIndex += colSpan;
				printPointMessage("==> After increment1XToEndOfCell:","columnIndex", ""+columnIndex);
			}
			// After a row every column's coverage drops by one, so a cell with row span 2 keeps
			// its columns covered for exactly one further row.
			for (int columnIndex = 0 ; columnIndex < getNumberOfColumns(table, foldoutDirection) ; ++columnIndex)
				--coverage[columnIndex];
			decrement2YByRowHeight(table, foldoutDirection, rowIndex);
			printPointMessage("==> Advancing in Y direction, after decrement2YByRowHeight:", "rowIndex", ""+rowIndex);
		}
		// Leaves the corners at the partition's top-left.
		initialize1XForBorderLoop(foldoutDirection);
		initialize1YForBorderLoop(foldoutDirection);
	}
	private void printPointMessage(String prefix, String extraVariable, String extraValue) {
		if (log.isDebugEnabled()) {
			String extraMessage = extraVariable != null ? " " + extraVariable + " = " + extraValue : ""; 
			log.debug(prefix+" p1 = ("+p1X+", "+p1Y+"), p2 = ("+p2X+", "+p2Y+")" + extraMessage);
		}
	}
	/**
	 * Maps logical column and row to border grid coordinates; for horizontal foldouts the logical
	 * row is the border x and the column the border y.
	 */
	private int getBorderX(FoldoutDirection foldoutDirection, int columnIndex, int rowIndex) {
		if (isVerticalFoldout(foldoutDirection))
			return columnIndex;
		else if (isHorizontalFoldout(foldoutDirection))
			return rowIndex;
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	private int getBorderY(FoldoutDirection foldoutDirection, int columnIndex, int rowIndex) {
		if (isVerticalFoldout(foldoutDirection))
			return rowIndex;
		else if (isHorizontalFoldout(foldoutDirection))
			return columnIndex;
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}
	/**
	 * cellBorders alternates kinds: entry 2·r holds the horizontal borders above grid row r, one
	 * per column, and entry 2·r+1 holds the vertical borders of row r, one per column boundary.
	 * The top border of a cell at grid (x, y) is therefore [2y][x].
	 */
	private TableCellBorder getTopBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex);
		int borderY = getBorderY(foldoutDirection, columnIndex, rowIndex);
		// For a cell at grid row 1, column 2 the top border is cellBorders[2][2].
		int indexX = borderX, indexY = borderY * 2;
		// Top and bottom seams only exist for vertical foldouts, where partition copies stack on
		// top of each other.
		if (isVerticalFoldout(foldoutDirection) && recognizeInnerBorder ) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as top    border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Top border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as top    border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	/**
	 * The bottom border lies below the cell's last spanned row: for row 1 with row span 2 it is
	 * cellBorders[6][x].
	 */
	private TableCellBorder getBottomBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, int rowSpan, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex);
		int borderY = getBorderY(foldoutDirection, columnIndex, rowIndex );
		// For a cell at row 1 with row span 2 this is cellBorders[6][x].
		int indexX = borderX, indexY = (borderY + rowSpan) * 2;		
		if (isVerticalFoldout(foldoutDirection) && recognizeInnerBorder) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as bottom border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Bottom border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as bottom border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	/**
	 * The left border is the vertical border of the cell's row at its own column index: [2y+1][x].
	 */
	private TableCellBorder getLeftBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex );
		int borderY = getBorderY(foldoutDirection, columnIndex, rowIndex );
		int indexX = borderX, indexY = borderY * 2 + 1;
		if (isHorizontalFoldout(foldoutDirection) && recognizeInnerBorder) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as left   border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Left border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as left   border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	/**
	 * The right border is the vertical border after the last spanned column: [2y+1][x+colSpan];
	 * left and right seams only exist for horizontal foldouts.
	 */
	private TableCellBorder getRightBorder(
			FoldoutDirection foldoutDirection,
			List<List<TableCellBorder>> cellBorders,
			TableCellBorder innerBorder, int columnIndex,
			int rowIndex, int colSpan, boolean recognizeInnerBorder) {
		int borderX = getBorderX(foldoutDirection, columnIndex, rowIndex ), borderY = getBorderY(foldoutDirection, columnIndex, rowIndex ), indexX = borderX + colSpan, indexY = borderY * 2 + 1; 
		if (isHorizontalFoldout(foldoutDirection) && recognizeInnerBorder) {
			if (log.isDebugEnabled())
				log.debug("Using inner border as right  border for "+borderX+", "+borderY+": "+innerBorder);
			return innerBorder;
		}		
		// Right border
		TableCellBorder tmp = cellBorders.get(indexY).get(indexX);
		if (log.isDebugEnabled())
			log.debug("Using cell border ("+indexY+")("+indexX+") as right  border for "+borderX+", "+borderY+": "+tmp);
		return tmp;
	}
	/**
	 * One inner border slot per logical column, initially empty.
	 */
	private TableCellBorder[] initializeInnerBorders(Table table, FoldoutDirection foldoutDirection) {
		return new TableCellBorder[getNumberOfColumns(table, foldoutDirection)];
	}

	/**
	 * The last copy of a partition needs no seam below it, so it gets no array.
	 */
	private TableCellBorder[] initializeInnerBorder(Table table,
			boolean last, FoldoutDirection foldoutDirection) {
		TableCellBorder [] innerBorder;
		if (last)
			innerBorder = null;
		else
			innerBorder = new TableCellBorder[getNumberOfColumns(table, foldoutDirection)];
		return innerBorder;
	}

	/**
	 * Draws the border grid of rows row0..rown for a vertical foldout: entries at odd indices move
	 * down by the row height and draw vertical borders between column edges, entries at even
	 * indices draw horizontal borders segment by segment. The bottom line of the range uses the
	 * inner border where one is set. The top line is only included for the first partition.
	 */
	private void renderBordersForVerticalFoldout(Table table, TableCellBorder[] innerBorder, int row0, int rown, boolean first) throws Exception {
		p1X = currentP1.getX();
		p1Y = currentP2.getY();
		if (log.isDebugEnabled())
			log.debug("Starting renderBordersForVerticalFoldout with this.p1X = "+p1X+", this.p1Y = "+p1Y);
		// The loop covers border entries up to 2·rown, the line below the last row, and never
		// beyond the list.
		for (int r = first ? row0*2 : row0*2+1 ; r < table.getCellBorders().size() && r <= rown*2 ; ++r) {
			List<TableCellBorder> row = table.getCellBorders().get(r);
			if (log.isDebugEnabled())
				log.debug("==> Processing r = "+r);
			double rowHeight = 0;
			// Odd entries belong to a row: the row height is known and the drawing position moves
			// to its lower edge.
			if (r%2 == 1) {
				rowHeight = table.getRowHeights().get(r/2);
				p1Y -= rowHeight;
				if (log.isDebugEnabled())
					log.debug("====> Setting rowHeight to "+rowHeight+", decrementing this.p1Y to "+p1Y);
			}
			if (log.isDebugEnabled())
				log.debug("==> Starting b loop with startB = 0, endB = "+(row.size()-1));
			for (int b = 0 ; b < row.size() ; ++b) {
				TableCellBorder border;
				// On the bottom line of the range an inner border replaces the cell border in its
				// column.
				if (innerBorder != null && r == rown*2 && b < innerBorder.length && innerBorder[b] != null) {
					border = innerBorder[b];
					if (log.isDebugEnabled())
						log.debug("==> Starting b loop with startB = 0, endB = "+(row.size()-1));
				}
				else {
					border = row.get(b);
					if (log.isDebugEnabled())
						log.debug("====> Using cell border for r = "+r+" and b = "+b);
				}
				double colWidth = 0;
				// Horizontal segments have the column's width and no height; vertical borders have
				// the row's height and no width.
				if (r%2 == 0) {
					colWidth = table.getColumnWidths().get(b);
				}
				p2X = p1X + colWidth;
				p2Y = p1Y + rowHeight;
				if (log.isDebugEnabled()) {
					log.debug("====> Drawing with: p1x = "+p1X+", p1y = "+p1Y+", p2x = "+p2X+", p2Y = "+p2Y+", colWidth = "+colWidth);
					log.debug("====> stroke = "+border.getStroke()+", orientation = "+border.getOrientation());
				}
				border.accept(this);
				// Horizontal segments chain: the next one starts where this one ended.
				if (rowHeight == 0) {
					p1X = p2X;
					p1Y = p2Y;
					if (log.isDebugEnabled())
						log.debug("====> Setting this.p1X to "+p1X +" and this.p1Y to "+p1Y);
				}
				else {
					// For vertical borders x advances by the column width; beyond the last column
					// it stays, so the final boundary is drawn at the right edge.
					colWidth = b < table.getColumnWidths().size() ? table.getColumnWidths().get(b) : 0;
					p1X += colWidth;
					p2X += colWidth;
					if (log.isDebugEnabled())
						log.debug("====> Setting colWidth to "+colWidth+", this.p1X to "+p1X +" and this.p2X to "+p2X);
				}
			}
			// Each border entry starts again at the table's left edge.
			p1X = table.getP1().getX();
			if (log.isDebugEnabled())
				log.debug("==> Setting this.p1X back to "+p1X);
		}
	}
	private boolean isUpFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.UP.equals(foldoutDirection);
	}
	private boolean isDownFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.DOWN.equals(foldoutDirection);
	}
	private boolean isLeftFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.LEFT.equals(foldoutDirection);
	}
	private boolean isRightFoldout(FoldoutDirection foldoutDirection) {
		return FoldoutDirection.RIGHT.equals(foldoutDirection);
	}
	/**
	 * Vertical foldouts are UP and DOWN; horizontal ones LEFT and RIGHT; any other value makes the
	 * layout helpers throw.
	 */
	private boolean isVerticalFoldout(FoldoutDirection foldoutDirection) {
		return isUpFoldout(foldoutDirection) || isDownFoldout(foldoutDirection);
	}
	private boolean isHorizontalFoldout(FoldoutDirection foldoutDirection) {
		return isLeftFoldout(foldoutDirection) || isRightFoldout(foldoutDirection);
	}
	/**
	 * All zeros: at the start no column is covered.
	 */
	private int [] constructEmptyCoverageArray(Table table, FoldoutDirection foldoutDirection) {
		int numberOfColumns = getNumberOfColumns(table, foldoutDirection);
		int [] coverage = new int[numberOfColumns];
		return coverage;
	}
	/**
	 * The number of logical columns is the number of table columns for vertical foldouts and the
	 * number of table rows for horizontal ones.
	 */
	private int getNumberOfColumns(Table table, FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			return table.getColumnWidths().size();
		}
		else if (isHorizontalFoldout(foldoutDirection)) {
			return table.getRowHeights().size();
		}
		else {
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
		}
	}
	private int getNumberOfRows(Table table, FoldoutDirection foldoutDirection) {
		if (isVerticalFoldout(foldoutDirection)) {
			return table.getRowHeights().size();
		}
		else if (isHorizontalFoldout(foldoutDirection)) {
			return table.getColumnWidths().size();
		}
		else {
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
		}
	}
	/**
	 * The starting coordinate along the foldout axis: the table's top y for vertical foldouts and
	 * its left x for horizontal ones, in both directions.
	 */
	private double getUpperEdgeY(Table table, FoldoutDirection foldoutDirection) {
		if (isUpFoldout(foldoutDirection)) {
			return table.getP2().getY();
		}
		else if (isDownFoldout(foldoutDirection)) {
			return table.getP2().getY();
		}
		else if (isLeftFoldout(foldoutDirection)) {
			return table.getP1().getX();
		}
		else if (isRightFoldout(foldoutDirection)) {
			return table.getP1().getX();
		}
		else
			throw new IllegalArgumentException("Illegal fold out: "+foldoutDirection);
	}

	/**
	 * Spans swap roles for horizontal foldouts, matching the swapped column and row sizes.
	 */
	private int getColumnSpan(Table table, FoldoutDirection foldoutDirection, AbstrTableCell<?> cell) {
		if (isVerticalFoldout(foldoutDirection))
			return cell.getColspan();
		else if (isHorizontalFoldout(foldoutDirection))
			return cell.getRowspan();
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	private int getRowSpan(Table table, FoldoutDirection foldoutDirection, AbstrTableCell<?> cell) {
		if (isVerticalFoldout(foldoutDirection))
			return cell.getRowspan();
		else if (isHorizontalFoldout(foldoutDirection))
			return cell.getColspan();
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Widths and heights swap roles for horizontal foldouts in the same way as the spans.
	 */
	private double getColumnWidth(Table table, FoldoutDirection foldoutDirection, int column) {
		if (isVerticalFoldout(foldoutDirection))
			return table.getColumnWidths().get(column);
		else if (isHorizontalFoldout(foldoutDirection))
			return table.getRowHeights().get(column);
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	private double getRowHeight(Table table, FoldoutDirection foldoutDirection, int row) {
		if (isVerticalFoldout(foldoutDirection))
			return table.getRowHeights().get(row);
		else if (isHorizontalFoldout(foldoutDirection))
			return table.getColumnWidths().get(row);
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Chooses where the first copy of a partition is drawn. DOWN and RIGHT start at the current
	 * position, or at the table's far edge when no copy fits, so the loop stops at once. UP and
	 * LEFT start as far from the current position as still fits, but at most one partition per
	 * timestamp away, so the copies then grow back towards the current position.
	 */
	private double getCurrTimestampLoopY(
			Table table,
			List<Double> timeStamps,
			FoldoutDirection foldoutDirection,
			double y,
			double partitionHeight) {
		// DOWN: if even one copy would reach the table bottom, the bottom is returned, which the
		// end-of-page check treats as full.
		if (isDownFoldout(foldoutDirection)) {
			if (y - partitionHeight <= table.getP1().getY())
				return table.getP1().getY(); // Exit if whole table has been
			// rendered
			else {
				return y;
			}
		} else if (isUpFoldout(foldoutDirection)) {
			// UP with no room below: start at the current y, where the end check stops
			// immediately.
			if (y - partitionHeight <= table.getP1().getY()) {
				return y;
			} else {
				// With y 500, bottom 100, height 100 and two timestamps: the loop lowers startY to
				// 200, then the limit of two partitions raises it to 300, so the copies fill
				// 300-400 and 400-500.
				double startY = y;
				while (startY - partitionHeight > table.getP1().getY())
					startY -= partitionHeight;
				// Start at most timeStamps.size() cells below the start row
				startY = Math.max(startY, y - timeStamps.size() * partitionHeight);
				return startY;
			}
		} else if (isRightFoldout(foldoutDirection)) {
			// RIGHT mirrors DOWN along x, with the table's right edge as the limit.
			if (y + partitionHeight >= table.getP2().getX())
				return table.getP2().getX(); // Exit if whole table has been
			// rendered
			else
				return y;
		} else if (isLeftFoldout(foldoutDirection)) {
			// LEFT mirrors UP along x, again limited to one partition per timestamp.
			if (y + partitionHeight >= table.getP2().getX()) {
				return y;
			} else {
				double startY = y;
				while (startY + partitionHeight < table.getP2().getX())
					startY += partitionHeight;
				startY = Math.min(startY, y + timeStamps.size() * partitionHeight);
				return startY;
			}
		} else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Sets currentP1 (lower-left) and currentP2 (upper-right) to the rectangle of the partition
	 * copy starting at y along the foldout axis: below y for DOWN, above it for UP, right of it
	 * for RIGHT, left of it for LEFT.
	 */
	private void constructCurrentP1P2ForPartitionRender(
			Table table,
			FoldoutDirection foldoutDirection,
			double y,
			double partitionHeight) {
		if (isDownFoldout(foldoutDirection)) {
			currentP1 = new Point(table.getP1().getX(), y - partitionHeight);
			currentP2 = new Point(table.getP2().getX(), y);
		} else if (isUpFoldout(foldoutDirection)) {
			currentP1 = new Point(table.getP1().getX(), y);
			currentP2 = new Point(table.getP2().getX(), y + partitionHeight);
		} else if (isRightFoldout(foldoutDirection)) {
			// horizontal to the right:
			currentP1 = new Point(y, table.getP1().getY());
			currentP2 = new Point(y + partitionHeight, table.getP2().getY());
		} else if (isLeftFoldout(foldoutDirection)) {
			// horizontal to the left
			currentP1 = new Point(y - partitionHeight, table.getP1().getY());
			currentP2 = new Point(y, table.getP2().getY());
		} else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Moves to the position of the next copy: down or left for DOWN and LEFT, up or right for UP
	 * and RIGHT.
	 */
	private double adjustYByPartitionHeight(FoldoutDirection foldoutDirection, double y, double partitionHeight) {
		if (isDownFoldout(foldoutDirection))
			return y - partitionHeight;
		else if (isUpFoldout(foldoutDirection))
			return y + partitionHeight;
		else if (isRightFoldout(foldoutDirection))
			return y + partitionHeight;
		else if (isLeftFoldout(foldoutDirection))
			return y - partitionHeight;
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Tells whether the copy after the current one would not fit, so the current copy is the last
	 * on the page and gets its closing edge. For DOWN with bottom 100, height 100 and currY 300
	 * the test 300 - 200 <= 100 holds, so the copy from 300 to 200 is the last.
	 */
	private boolean willEndOfPageBeReachedNextTime(
			Table table,
			FoldoutDirection foldoutDirection,
			double origY,
			double currY,
			double partitionHeight) {
		boolean retValue;
		if (isDownFoldout(foldoutDirection)) {
			// The 1e-5 tolerance makes an exact fit count as the end, matching
			// isEndOfPageReachedForY.
			retValue = currY - 2 * partitionHeight - 1e-5 <= table.getP1().getY();
		} else if (isUpFoldout(foldoutDirection)) {
			retValue = (currY + partitionHeight + 1e-5 >= origY);
		} else if (isRightFoldout(foldoutDirection)) {
			retValue = (currY + 2 * partitionHeight + 1e-5 >= table.getP2().getX());
		} else if (isLeftFoldout(foldoutDirection)) {
			retValue = (currY - partitionHeight - 1e-5 <= origY);
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}

		if (log.isDebugEnabled())
			log.debug("==> willEndOfPageBeReachedNextTime called for foldout "
				+ foldoutDirection
				+ ", origY = "
				+ origY
				+ ", currY = "
				+ currY
				+ ", epsilon = "
				+ 1e-5
				+ ", partitionHeight = "
				+ partitionHeight
				+ ", returning "
				+ retValue);
		return retValue;
	}

	/**
	 * Tells whether the copy at currY must not be drawn. For DOWN a copy stops when its lower edge
	 * would reach the table bottom within 1e-5; for UP and LEFT the copies stop on reaching the
	 * original position they grow towards.
	 */
	private boolean isEndOfPageReachedForY(
			Table table,
			FoldoutDirection foldoutDirection,
			double origY,
			double currY,
			double partitionHeight) {
		if (isDownFoldout(foldoutDirection)) {
			return currY -  partitionHeight - 1e-5 <= table.getP1().getY();
		} else if (isUpFoldout(foldoutDirection)) {
			return currY + 1e-5 >= origY;
		} else if (isRightFoldout(foldoutDirection)) {
			return currY + partitionHeight + 1e-5 >= table.getP2().getX();
		} else if (isLeftFoldout(foldoutDirection)) {
			return currY - 1e-5 <= origY;
		} else {
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
		}
	}

	/**
	 * Position where the next partition starts: after the last copy for DOWN and RIGHT, before the
	 * first copy for UP and LEFT, since those were drawn towards the original position.
	 */
	private double computeYAfterTimeStampLoop(FoldoutDirection foldoutDirection, double y, double startY) {
		if (isDownFoldout(foldoutDirection))
			return y;
		else if (isUpFoldout(foldoutDirection))
			return startY;
		else if (isRightFoldout(foldoutDirection))
			return y;
		else if (isLeftFoldout(foldoutDirection))
			return startY;
		else
			throw new IllegalArgumentException("Illegal fold out: " + foldoutDirection);
	}

	/**
	 * Visitor for table.
	 */
	@Override
	public void visit(final Table table) throws Exception {
		// ========================================
		// Loading and resolving of data cells
		// ========================================
		final List<AbstrTableCell<?>> cells = printCellSpanDebugMessages(table);
		// Walks the table's logical rows, collecting cells until a partition ends, i.e. no
		// multi-row cell reaches into the next row. Each partition is then drawn once per distinct
		// timestamp of its primary data cells, copies placed one after another along the foldout
		// direction, with currentTime set so data cells show the value for that time. Drawing
		// stops for the whole table when the page end is reached.
		final FoldoutDirection foldoutDirection = table.getDirection();
		// Coverage counts, per logical column, how many more rows an already placed cell occupies;
		// it decides where partitions end.
		final int coverage[] = constructEmptyCoverageArray(table, foldoutDirection);
		// Position along the foldout axis where the next partition's first copy is placed.
		double y = getUpperEdgeY(table, foldoutDirection); // where to plot
		// the table on the page

		// Variable shadows start
		// These are re-initialized for each hpartition.
		double partitionHeight = 0;
		// Index of the next cell in table order; cells are consumed row by row in the uncovered
		// columns.
		int cellIndex = 0;
		int cell0 = 0;
		List<Double> timestamps = new LinkedList<>();
		int rowZero = 0;

		// Loading all data cells once we reach this point
		resolveCellDataUrls(cells);

		final int numberOfRows = getNumberOfRows(table, foldoutDirection);

		// ==========================================
		// Loop over all table rows
		// ==========================================
		for (int rowIndex = 0; rowIndex < numberOfRows; rowIndex++) {
			// ======================================
			// Adjust extend of time axis
			// ======================================
			final int numberOfColumns = getNumberOfColumns(table, foldoutDirection);
			// Assigns cells to the uncovered columns of this row and gathers their timestamps,
			// without drawing anything yet.
			for (int columnIndex = 0; columnIndex < numberOfColumns; columnIndex++) {
				if (log.isDebugEnabled())
					log.debug("Starting main loop of visitTable with foldout "
						+ foldoutDirection
						+ " for: rowIndex = "
						+ rowIndex
						+ "; columnIndex = "
						+ columnIndex
						+ "; cellIndex = "
						+ cellIndex
						+ "; y = "
						+ y);

				// A column covered by a cell from an earlier row takes no new cell.
				if (coverage[columnIndex] > 0)
					continue;
				else if (cellIndex < cells.size()) {
					if (log.isDebugEnabled())
						log.debug("==> coverage[" + columnIndex + "] <= 0, cellsSize < " + cells.size());
					final AbstrTableCell<?> cell = cells.get(cellIndex++);
					// A new cell covers every column it spans for its full row span.
					for (int coverageColumnIndex = columnIndex; coverageColumnIndex < columnIndex
						+ getColumnSpan(table, foldoutDirection, cell); coverageColumnIndex++) {
						coverage[coverageColumnIndex] = getRowSpan(table, foldoutDirection, cell);
						if (log.isDebugEnabled())
							log.debug("==> Setting coverage[" + coverageColumnIndex + "] to " + coverage[coverageColumnIndex]);
					}

					// Only primary data cells add timestamps; a partition's copies are driven by
					// the union of its cells' timestamps.
					insertNewFoundTimestampsOfCell(cell, timestamps);
				} else {
					// Columns after the last cell count as filled for this row so the partition
					// can end.
					coverage[columnIndex] = 1; // Fortify end of table
				}
			}
			// A partition ends when, after this row, no column is covered any longer.
			boolean endOfPartition = true;
			for (int columnIndex = 0, numberOfColumns2 = getNumberOfColumns(table, foldoutDirection); columnIndex < numberOfColumns2; columnIndex++) {
				coverage[columnIndex]--;
				if (coverage[columnIndex] > 0) {
					endOfPartition = false;
				}
			}
			// The partition's extent grows by each row it contains.
			partitionHeight += getRowHeight(table, foldoutDirection, rowIndex);

			if (log.isDebugEnabled())
				log.debug("EndOfPartition = " + endOfPartition + ", partitionHeight = " + partitionHeight);
			if (endOfPartition) {
				// For the case that we do not have any timestampDriven cells in
				// this partition
				if (timestamps.size() == 0)
					timestamps.add(Double.NaN);

				// The position before the copies; the UP and LEFT end checks compare against it.
				final double origY = y;
				// Where the first copy goes; for UP and LEFT it can lie several partitions away
				// from y.
				final double startY = getCurrTimestampLoopY(table, timestamps, foldoutDirection, y, partitionHeight);

				double currY = startY;

				if (log.isDebugEnabled())
					log.debug("Initialized origY = " + origY + ", startY = currY = " + startY + ", y = " + y);

				int timestampLoopStartIndex = 0;

				// When the end of page is reached, stop plotting and
				// simply exit after the loop.
				boolean endOfPageReached = false;

				// One copy per timestamp in ascending order; the NaN placeholder gives a single
				// copy with "not available" data cells.
				for (int timeStampIndex = 0; timeStampIndex < timestamps.size(); timeStampIndex++) {
					if (isEndOfPageReachedForY(table, foldoutDirection, origY, currY, partitionHeight)) {
						log.debug("End of page is reached.");
						endOfPageReached = true;
						break;
					}

					// The partition rectangle is handed to renderHTablePartitionDown through
					// currentP1 and currentP2.
					constructCurrentP1P2ForPartitionRender(table, foldoutDirection, currY, partitionHeight);
					
					// Data and time-key cells read this during the render below.
					currentTime = new RemoteRichtext();
					currentTime.setT(timestamps.get(timeStampIndex));
					if (log.isDebugEnabled())
						log.debug("Before render: Setting currentP1 to ("
							+ currentP1.getX()
							+ ", "
							+ currentP1.getY()
							+ ")  and currentP2 to ("
							+ currentP2.getX()
							+ ", "
							+ currentP2.getY()
							+ ");  rowZero = "
							+ rowZero
							+ "; rowIndex = "
							+ rowIndex
							+ "; ip = "
							+ timeStampIndex
							+ "; timestamps.length = "
							+ timestamps.size());

					// Knowing whether the next copy will fit tells whether this copy closes the
					// page and needs its own outer edge.
					boolean endOfPageNextTime = willEndOfPageBeReachedNextTime(
						table,
						foldoutDirection,
						origY,
						currY,
						partitionHeight);

					// First and last decide which copy edges use the table's outer borders rather
					// than inner seam borders; for DOWN and RIGHT the first copy drawn is the
					// first, while UP and LEFT copies are drawn in reverse order, so the last
					// timestamp or the copy before a page end counts as the first.
					boolean isFirstRow = (((isDownFoldout(foldoutDirection) || isRightFoldout(foldoutDirection)) && timeStampIndex == timestampLoopStartIndex)
						|| ((isUpFoldout(foldoutDirection) || isLeftFoldout(foldoutDirection)) && ((rowZero == 0 && timeStampIndex == timestamps
							.size() - 1) || endOfPageNextTime)));
					boolean isLastRow = (((isDownFoldout(foldoutDirection) || isRightFoldout(foldoutDirection)) && (timeStampIndex == timestamps.size() - 1 || endOfPageNextTime)) || ((isUpFoldout(foldoutDirection) || isLeftFoldout(foldoutDirection)) && timeStampIndex == timestampLoopStartIndex));

					// Each subtable is numbered, starting with 1.
					bv.setTableLineNumber(timeStampIndex + 1);

					// Rows rowZero to rowIndex form the partition; each copy restarts from the
					// same first cell.
					renderHTablePartitionDown(
						table,
						rowZero,
						rowIndex + 1,
						cell0,
						isFirstRow,
						isLastRow);
					// Advances to the next copy's position.
					currY = adjustYByPartitionHeight(foldoutDirection, currY, partitionHeight);
					if (log.isDebugEnabled())
						log.debug("Adjusted currY to " + currY + ", startY = " + startY + ", origY = " + origY + ", y = " + y);
				}

				// Reset at outer loop:
				if (endOfPageReached)
					return;
				else {
					// The next partition continues after the copies of this one.
					y = computeYAfterTimeStampLoop(foldoutDirection, currY, startY);
					timestamps.clear();
					partitionHeight = 0.0;

					// The next partition starts at the following row and with the first cell not
					// yet placed.
					rowZero = rowIndex + 1;
					cell0 = cellIndex;
				}
			}
		}
	}

	/**
	 * Inserts timestamps (time axis values) from cell to timestamps array.
	 * 
	 * NOTE: timestamps array is expected to be sorted at least in mono
	 * increasing setting. Only those timestamps which were not already included
	 * are inserted, according to their temporal position. It is important to
	 * notice that timestamps is passed per-reference, i.e. by-pointer. Hence
	 * this method has a "return-like" side-effect: the insertion order is
	 * globally remembered by timestamps!
	 */
	private void insertNewFoundTimestampsOfCell(AbstrTableCell<?> cell, List<Double> timestamps) throws IOException {
		// Only primary data cells with content contribute timestamps.
		if (cell instanceof DataUrlTableCell) {
			final DataUrlTableCell duc = (DataUrlTableCell) cell;
			if (duc.getDisposition() == DataDisposition.PRIMARY && duc.getContent() != null) {
				String url = cellIdToUrl.get(cell.getId());

				final List<RemoteRichtext> rs = getRichtextResultSet(duc, url);

				if (rs == null) {
					log.warn("data cell with URL [" + (String) duc.getContent() + "] is not yet loaded.");
				} else {
					int numberOfNewTimeStamps = 0;
					for (int ir = 0; ir < rs.size(); ir++) {
						final Double t = rs.get(ir).getT();
						// A negative result encodes the insertion point as -(point) - 1, so -(ip +
						// 1) keeps the list sorted; for [10, 30] and t = 20 the search returns -2
						// and 20 is inserted at index 1.
						final int ip = Collections.binarySearch(timestamps, t);
						// An existing timestamp gives a non-negative index and is not inserted
						// again, so every timestamp appears once.
						if (ip < 0) {
							timestamps.add(-(ip + 1), t);
							numberOfNewTimeStamps++;
						}
					}
					if (log.isDebugEnabled())
						log.debug("==> Inserted " + numberOfNewTimeStamps + " timestamps.");
				}
			}
		}
	}

	/**
	 * Builds the URL of every data cell and loads or calculates their result sets. Plain URLs are
	 * loaded in the first pass; calculated URLs depend on other cells' results, so passes repeat
	 * until all are resolved or a pass resolves none. A formula cell placed before the cell it
	 * references is thus resolved in the second pass.
	 */
	private void resolveCellDataUrls(final List<AbstrTableCell<?>> cells) throws IOException {
		final Set<String> unresolvedCellIds = new HashSet<>();
		for (final AbstrTableCell<?> cell : cells) {
			if (cell instanceof DataUrlTableCell) {
				final String url = getDataUrlTableCellUrl((DataUrlTableCell) cell);
				if (url != null) {
					unresolvedCellIds.add(cell.getId());
					cellIdToUrl.put(cell.getId(), url);
				}
			}
		}
		// Counts cells resolved in the current pass; a pass with no progress ends the loop,
		// leaving unresolvable cells out.
		int resolvedLastTime;
		do {
			resolvedLastTime = 0;
			for (final AbstrTableCell<?> cell : cells) {
				if (cell instanceof DataUrlTableCell && unresolvedCellIds.contains(cell.getId())) {
					final DataUrlTableCell dataUrlTableCell = (DataUrlTableCell) cell;
					final String url = cellIdToUrl.get(cell.getId());
					// Calculated cells return null while a referenced result is missing and are
					// retried in the next pass.
					if (url.startsWith("/calc/richtext")) {
						final List<RemoteRichtext> result = calculateRichtextResultSet(dataUrlTableCell, url);
						if (result != null) {
							unresolvedCellIds.remove(cell.getId());
							resolvedLastTime++;
						}
					} else {
						// Loading stores the result in the cache under this URL, which is all
						// later drawing needs.
						getRichtextResultSet(dataUrlTableCell, url);
						unresolvedCellIds.remove(cell.getId());
						resolvedLastTime++;
					}
				}
			}
		} while (unresolvedCellIds.size() > 0 && resolvedLastTime > 0);
	}

	/**
	 * Logs the direction and every cell's spans at debug level and returns the table's cell list
	 * for the caller.
	 */
	private List<AbstrTableCell<?>> printCellSpanDebugMessages(final Table table) {
		if (log.isDebugEnabled()) {
			log.debug("Starting visitTable with foldout " + table.getDirection());
			log.debug("==========================================================================");
		}
		final List<AbstrTableCell<?>> cells = table.getCells();
		for (int n = 0; n < cells.size(); n++) {
			final AbstrTableCell<?> cell = cells.get(n);
			if (log.isDebugEnabled())
				log.debug("Cell "
					+ n
					+ " has colspan "
					+ cell.getColspan() + " and rowspan " + cell.getRowspan());
		}
		return cells;
	}

	/**
	 * Loads a remote richtext element.
	 */
	protected ITextEntity getRichtext(RichtextUrlTableCell cell) throws IOException {
		// The locale parameter is part of the cache key, so texts in different languages are
		// cached separately.
		String url = (String) cell.getContent();
		url = UrlHelper.appendQueryParameterToUrl(url, "locale", LocaleHelper.toXsLanguage(bv.getLocale()));

		// A cached text, including a placeholder from an accepted HTTP error, is returned without
		// loading again.
		ITextEntity r = richtexts.get(url);
		if (r != null)
			return r;

		final JSONSerialisationHandler json = new JSONSerialisationHandler();

		if (log.isInfoEnabled())
			log.info("Loading richtext from URL [{}]...", url);
		InputStream is = null;
		try {
			long beforeMillis = System.currentTimeMillis();
			is = bv.openUrlForShapeAndProp(cell, "content", url);
			final InputStreamReader ir = new InputStreamReader(is, "UTF-8"); // UTF-8 is fixed here
			char cbuf[] = new char[256];
			// The stream is read fully into a string before parsing.
			StringBuffer sb = new StringBuffer(256);
			int n;
			while ((n = ir.read(cbuf)) > 0)
				sb.append(cbuf, 0, n);
			// Parsing the JSON into a text entity; a parse failure is rethrown as an IOException
			// naming the URL.
			r = json.toTextEntity(sb.toString());
			if (queryLog.isDebugEnabled()) {
				long afterMillis = System.currentTimeMillis();
				double seconds = (afterMillis - beforeMillis) / 1000.0d;
				queryLog.debug("getRichtext needed [" + seconds + "s], url [" + url + "]");
			}
			if (log.isInfoEnabled())
				log.info("Successfully loaded richtext from URL [{}]...", url);
		} catch (IOException e) {
			throw new IOException("Error loading richtext from URL [" + url + "]", e);
		} catch (JsonParseException e) {
			throw new IOException("Error parsing richtext from URL [" + url + "]", e);
		} catch (HttpError e) {
			// HTTP errors not listed as acceptable fail the whole rendering; acceptable ones give
			// a "-" placeholder that is cached like a real result.
			if (bv.getAcceptableHttpErrors() == null || !bv.getAcceptableHttpErrors().contains(e.getStatus())) {
				throw new IOException("HTTP Error loading richtext from URL [" + url + "]", e);
			} else {
				if (log.isWarnEnabled())
					log.warn(
						"Ignoring HTTP error ["
							+ e.getStatus()
							+ "] when loading richtext from URL ["
							+ url
							+ "]");
				// Put some content into the cell ...
				r = new SimpleText("-");
			}
		} finally {
			if (is != null)
				is.close();
		}
		// The result is cached only after a successful load or an accepted error; exceptions leave
		// the cache unchanged.
		richtexts.put(url, r);
		return r;
	}

	/**
	 * Builds a data cell's URL from its content with the from, to and time zone limits, the cell
	 * class name and the locale appended as query parameters; a cell without content yields null
	 * and nothing is loaded. A minimum of 1.5E9 becomes "from=1500000000" through timestampNf.
	 */
	private String getDataUrlTableCellUrl(final DataUrlTableCell cell) {
		if (cell.getContent() == null)
			return null;
		String url = (String) cell.getContent();
		// The limits are only added when set, leaving the data service to use its own range
		// otherwise.
		if (cell.getMin() != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "from", timestampNf.format(cell.getMin()));
		}
		if (cell.getMax() != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "to", timestampNf.format(cell.getMax()));
		}
		if (cell.getTimeZone() != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "tz", cell.getTimeZone().getID());
		}
		// The shape class name is sent along with every data request.
		url = UrlHelper.appendQueryParameterToUrl(url, "shapeName", cell.getClass().getName());
		url = UrlHelper.appendQueryParameterToUrl(url, "locale", LocaleHelper.toXsLanguage(bv.getLocale()));
		return url;
	}

	/**
	 * Rebuilds the cell's URL from its current properties before looking it up, so the same cache
	 * entry is found that resolveCellDataUrls filled.
	 */
	protected List<RemoteRichtext> getRichtextResultSet(final DataUrlTableCell cell) throws IOException {
		String url = getDataUrlTableCellUrl(cell);
		return getRichtextResultSet(cell, url);
	}

	/**
	 * Returns the result set for a URL from the cache, or downloads and decodes it as a JSON list.
	 * An accepted HTTP error is cached as an empty list, so the cell shows "not available" without
	 * retrying. The cell id is mapped to the URL so formula cells can find this result.
	 */
	protected List<RemoteRichtext> getRichtextResultSet(final DataUrlTableCell cell, final String url) throws IOException {
		List<RemoteRichtext> r = richtextResultSets.get(url);
		if (r != null) {
			return r;
		}
		log.info("Loading richtext result set from URL [{}]...", url);
		InputStream is = null;
		try {
			long beforeMillis = System.currentTimeMillis();
			is = bv.openUrlForShapeAndProp(cell, "content", url);
			InputStreamReader ir = new InputStreamReader(is, "UTF-8");
			final Gson gson = RemoteRichtextGsonFactory.getGson();
			r = gson.fromJson(ir, RemoteRichtextGsonFactory.LIST_TYPE);
			if (queryLog.isDebugEnabled()) {
				long afterMillis = System.currentTimeMillis();
				double seconds = (afterMillis - beforeMillis) / 1000.;
				queryLog.debug("getRichtextResultSet needed [" + seconds + "s], url [" + url + "]");
			}
			log.info("Successfully loaded [{}] richtext data points from URL [{}]...", r.size(), url);
		} catch (IOException e) {
			throw new IOException("Error loading richtext result set from URL [" + url + "]", e);
		} catch (JsonParseException e) {
			throw new IOException("Error parsing richtext result set from URL [" + url + "]", e);
		} catch (HttpError e) {
			// Accepted errors are only a warning; other HTTP errors abort with an IOException
			// naming the URL.
			if (bv.getAcceptableHttpErrors() != null && bv.getAcceptableHttpErrors().contains(e.getStatus())) {
				log.warn("Ignoring HTTP error [" + e.getStatus() + "] when loading richtext result set from URL [" + url + "]");
				r = Collections.emptyList();
			} else {
				throw new IOException("HTTP Error loading richtext result set from URL [" + url + "]", e);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		// Stored under the exact URL, including all query parameters appended for this cell.
		richtextResultSets.put(url, r);
		cellIdToUrl.put(cell.getId(), url);
		return r;
	}

	/**
	 * Returns the first value of a query parameter, or null when it is absent or has no values.
	 */
	private static String getUniqueQueryParameter(final Map<String, List<String>> queryParameters, final String name) {
		if (queryParameters.containsKey(name)) {
			List<String> values = queryParameters.get(name);
			if (values.size() > 0) {
				return values.get(0);
			}
			return null;
		}
		return null;
	}

	/**
	 * Calculates a cell's result from other cells' cached results, as selected by query parameters
	 * of its "/calc/richtext" URL: formula sum, mult and delta use the cell referenced by ref,
	 * diff subtracts refTwo from ref. Results are formatted with the precision parameter. It
	 * returns null while a referenced result is not cached yet, so resolveCellDataUrls can retry;
	 * unknown formulas give an empty result.
	 */
	private List<RemoteRichtext> calculateRichtextResultSet(final DataUrlTableCell cell, final String urlString) throws IOException {
		// A calculated result is computed once per URL.
		if (richtextResultSets.containsKey(urlString)) {
			return richtextResultSets.get(urlString);
		}
		// Only the part after the first '?' is parsed; without one, no parameters are present and
		// the cell gets an empty result.
		int separatorIndex = urlString.indexOf('?');
		Map<String, List<String>> queryParameters;
		if (separatorIndex >= 0) {
			String queryString = urlString.substring(separatorIndex + 1);
			queryParameters = UrlHelper.parseQuery(queryString);
		} else {
			queryParameters = new HashMap<String, List<String>>();
		}
		String formula = getUniqueQueryParameter(queryParameters, "formula");
		String precisionString = getUniqueQueryParameter(queryParameters, "precision");
		// Two fraction digits unless the URL says otherwise.
		int precision = (precisionString != null ? Integer.parseInt(precisionString) : 2);
		if (formula != null && ("sum".equals(formula) || "delta".equals(formula) || "mult".equals(formula))) {
			String refCellId = getUniqueQueryParameter(queryParameters, "ref");
			String refUrl = cellIdToUrl.get(refCellId);
			// The reference is a cell id, mapped to that cell's URL and then to its cached result.
			List<RemoteRichtext> refRichtexts = richtextResultSets.get(refUrl);
			if (refRichtexts == null) {
				return null;
			}
			List<RemoteRichtext> calculatedRichtexts = new ArrayList<RemoteRichtext>();
			// Running total for sum; it is pushed once after the loop, stamped with the first
			// reference timestamp.
			Double calcSum = 0.;
			Double aTimestamp = null;
			for (int n = 0; n < refRichtexts.size(); n++) {
				RemoteRichtext refRichtext = refRichtexts.get(n);
				Double calcValue = null;
				if (aTimestamp == null) {
					aTimestamp = refRichtext.getT();
				}
				if (refRichtext.getValue() == null) {
					throw new IllegalArgumentException("No reference value given for url [" + urlString + "] and cell [" + cell.getId() + "]");
				}
				if ("mult".equals(formula)) {
					// mult scales each reference value by the factor parameter, keeping its
					// timestamp.
					String factorString = getUniqueQueryParameter(queryParameters, "factor");
					Double factor = Double.parseDouble(factorString);
					calcValue = refRichtext.getValue() * factor;
				} else if ("sum".equals(formula)) {
					// sum only accumulates here; no value is pushed per entry.
					calcSum = calcSum + refRichtext.getValue();
				} else if ("delta".equals("delta")) {
					// With step size s (default 1) only positive multiples of s produce a value,
					// the difference to the entry s positions earlier; for s = 2, index 4 gives
					// value[4] - value[2] and odd indices give nothing.
					String stepSizeString = getUniqueQueryParameter(queryParameters, "stepSize");
					Integer stepSize = (stepSizeString == null ? 1 : Integer.parseInt(stepSizeString));
					if (n < stepSize || n % stepSize != 0) {
						continue;
					}
					RemoteRichtext prevRefRichtext = refRichtexts.get(n - stepSize);
					calcValue = refRichtext.getValue() - prevRefRichtext.getValue();
				}
				if (calcValue != null) {
					pushCalculatedData(calcValue, refRichtext.getT(), calculatedRichtexts, precision);
				}
			}
			// The single sum entry, stamped with the first reference timestamp.
			if ("sum".equals(formula)) {
				pushCalculatedData(calcSum, aTimestamp, calculatedRichtexts, precision);
			}
			richtextResultSets.put(urlString, calculatedRichtexts);
			return calculatedRichtexts;
		} else if (formula != null && "diff".equals(formula)) {
			String refCellId = getUniqueQueryParameter(queryParameters, "ref");
			String refUrl = cellIdToUrl.get(refCellId);
			String refTwoCellId = getUniqueQueryParameter(queryParameters, "refTwo");
			String refTwoUrl = cellIdToUrl.get(refTwoCellId);
			List<RemoteRichtext> refRichtexts = richtextResultSets.get(refUrl);
			List<RemoteRichtext> refTwoRichtexts = richtextResultSets.get(refTwoUrl);
			if (refRichtexts == null || refTwoRichtexts == null) {
				return null;
			}
			List<RemoteRichtext> calculatedRichtexts = new ArrayList<RemoteRichtext>();
			for (int n = 0; n < refRichtexts.size(); n++) {
				RemoteRichtext refRichtext = refRichtexts.get(n);
				Double timeStamp = refRichtext.getT();
				RemoteRichtext refTwoRichtext = null;
				// A linear search for each entry, so the cost grows with the product of both list
				// lengths.
				for (RemoteRichtext remoteRichtextTwo : refTwoRichtexts) {
					Double timeStampTwo = remoteRichtextTwo.getT();
					// Timestamps within 1e-8 count as equal, absorbing rounding differences
					// between the two results.
					if (Math.abs(timeStamp - timeStampTwo) < 1.e-8) {
						refTwoRichtext = remoteRichtextTwo;
						break;
					}
				}
				Double calcValue = (refRichtext != null && refTwoRichtext != null ? refRichtext.getValue() - refTwoRichtext.getValue() : null);
				if (calcValue != null) {
					pushCalculatedData(calcValue, refRichtext.getT(), calculatedRichtexts, precision);
				}
			}
			richtextResultSets.put(urlString, calculatedRichtexts);
			return calculatedRichtexts;
		}
		// Unknown formulas cache an empty result, so the cell shows "not available" for every
		// timestamp.
		richtextResultSets.put(urlString, new ArrayList<RemoteRichtext>());
		return new ArrayList<RemoteRichtext>();
	}

	/**
	 * Wraps a calculated value as a richtext entry: the text is the value in the renderer's locale
	 * with at most precision fraction digits, so 3.14159 with precision 2 becomes "3.14". Property
	 * key and label are cleared, so no table cell display rule can match calculated values.
	 */
	private void pushCalculatedData(final Double calcValue, final Double timestamp, final List<RemoteRichtext> calculatedRichtexts, final int precision) {
		NumberFormat numberFormat = NumberFormat.getInstance(bv.getLocale());
		numberFormat.setMaximumFractionDigits(precision);
		String calcString = numberFormat.format(calcValue);
		final SimpleText calculatedRichtext = new SimpleText();
		calculatedRichtext.setText(calcString);
		RemoteRichtext calculatedRemoteRichtext = new RemoteRichtext();
		calculatedRemoteRichtext.setT(timestamp);
		calculatedRemoteRichtext.setValue(calcValue);
		calculatedRemoteRichtext.setRichtext(calculatedRichtext);
		calculatedRemoteRichtext.setPropKey(null);
		calculatedRemoteRichtext.setPropLabel(null);
		calculatedRichtexts.add(calculatedRemoteRichtext);
	}

	/**
	 * Plain richtext cells draw their fill, then their text with wildcards resolved against the
	 * cell's constraints.
	 */
	public void visit(final RichtextTableCell cell) throws Exception {
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		if (cell.getContent() != null) {
			drawCellText(cell, cell.getContent());
		}
	}

	/**
	 * Remote richtext is loaded before drawing; a cell without content shows the short "not
	 * available" text.
	 */
	public void visit(final RichtextUrlTableCell cell) throws Exception {
		ITextEntity richtext = (cell.getContent() != null ? getRichtext(cell) : null);
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		if (richtext != null) {
			drawCellText(cell, richtext);
		} else {
			drawCellText(cell, new SimpleText(getNotAvailableShort()));
		}
	}

	/**
	 * Finds the first table cell display rule whose result property key equals the data point's
	 * property key; a null key or no match gives null and the cell's own styles apply.
	 */
	private static TableCellDisplayRule getMatchingTableCellDisplayRule(final List<AbstrDisplayRule> displayRules, final String propKey) {
		if (propKey != null) {
			for (int n = 0; displayRules != null && n < displayRules.size(); n++) {
				if (displayRules.get(n) instanceof TableCellDisplayRule && propKey.equals(displayRules.get(n).getResultPropertyKey())) {
					return (TableCellDisplayRule) displayRules.get(n);
				}
			}
		}
		return null;
	}

	/**
	 * Draws the fill and the short "not available" text used for every missing value.
	 */
	private void paintNotAvailableCell(final AbstrTableCell<?> cell) throws Exception {
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		drawCellText(cell, new SimpleText(getNotAvailableShort()));
	}

	/**
	 * Shows the value of the cell's result at the partition copy's timestamp. The lookup is an
	 * exact binary search on time, so the result list must be sorted by time. A matching display
	 * rule can override background, text colour, font and font size; no exact match or no
	 * timestamp gives "not available".
	 */
	public void visit(final DataUrlTableCell cell) throws Exception {
		List<RemoteRichtext> resultSet = (cell.getContent() != null ? getRichtextResultSet(cell) : null);
		// A NaN time means the partition has no timestamp-driven cell, so there is no value to
		// show.
		if (cell.getContent() != null && !Double.isNaN(currentTime.getT())) {
			String url = cellIdToUrl.get(cell.getId());
			List<RemoteRichtext> rs = getRichtextResultSet(cell, url);
			// A missing cached result is shown as "not available" rather than treated as an error.
			if (rs == null) {
				paintNotAvailableCell(cell);
			} else {
				// Let's do a binary search
				int ip = Collections.binarySearch(resultSet, currentTime, new Comparator<RemoteRichtext>() {
					@Override
					public int compare(final RemoteRichtext first, final RemoteRichtext second) {
						return first.getT().compareTo(second.getT());
					}
				});
				// Only an exact timestamp match shows a value; a negative index means no entry at
				// that time.
				if (ip >= 0) {
					RemoteRichtext dataPoint = resultSet.get(ip);
					TableCellDisplayRule displayRule = getMatchingTableCellDisplayRule(cell.getDisplayRules(), dataPoint.getPropKey());
					// Each style falls back to the cell's own setting when the rule does not set
					// it.
					RGBAColor backgroundColor = (displayRule != null && displayRule.getBackgroundColor() != null ? displayRule.getBackgroundColor() : cell
							.getBackgroundColor());
					if (backgroundColor != null) {
						drawCellFill(cell, backgroundColor);
					}
					RGBAColor textColor = (displayRule != null && displayRule.getTextColor() != null ? displayRule.getTextColor() : cell.getTextColor());
					Font font = (displayRule != null && displayRule.getFont() != null ? displayRule.getFont() : cell.getFont());
					double fontSize = (displayRule != null && displayRule.getFontSize() != null ? displayRule.getFontSize() : cell.getFontSize());
					drawCellText(cell, resultSet.get(ip).getRichtext(), font, fontSize, textColor);
				} else {
					if (cell.getBackgroundColor() != null) {
						drawCellFill(cell);
					}
					drawCellText(cell, new SimpleText(getNotAvailableShort()));
				}
			}
		} else {
			paintNotAvailableCell(cell);
		}
	}

	/**
	 * Shows the partition copy's timestamp. When the cell's content, a time zone, is set, the
	 * value is formatted with the cell's precision in that zone and the renderer's locale;
	 * otherwise the raw number is printed.
	 */
	public void visit(final TimeKeyTableCell cell) throws Exception {
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		// Partitions without data cells have no time, so "not available" is shown.
		if (Double.isNaN(currentTime.getT())) {
			drawCellText(cell, new SimpleText(getNotAvailableShort()));
			return;
		}
		if (cell.getContent() != null) {
			// The formatter takes precision, zone and locale, so each time-key cell can show a
			// different granularity.
			SketchDateFormat df = SketchDateFormat.getInstance(cell.getPrecision(), cell.getContent(), bv.getLocale());
			Calendar calendar = Calendar.getInstance(cell.getContent());
			calendar.setTimeInMillis(Math.round(currentTime.getT()));
			String ts = df.format(currentTime.getT());
			drawCellText(cell, new SimpleText(ts));
		} else {
			// Without a time zone the raw double is printed, e.g. "1.5E9".
			drawCellText(cell, new SimpleText(currentTime.getT().toString()));
		}
	}

	/**
	 * Draws a border line from (p1X, p1Y) to (p2X, p2Y) with the border's stroke; the caller
	 * collapses the cell rectangle to one edge first. A null border or a border without stroke is
	 * not drawn.
	 */
	public void visit(final TableCellBorder cellBorder) throws Exception {
		if (cellBorder == null || cellBorder.getStroke() == null) {
			return;
		}

		final IPdfRenderContext ctx = bv.getCtx();
		ctx.save();
		try {
			ctx.setStrokeStyle(cellBorder.getStroke());
			ctx.moveTo(p1X, p1Y);
			ctx.lineTo(p2X, p2Y);
			ctx.stroke();
		} finally {
			ctx.restore();
		}
	}

	public void visit(final GeoDataSet geoDataSet) throws Exception {
		// Geo data sets are drawn by visit(GeoGraph)
	}

	/**
	 * Geo data sets are drawn in two passes, lines for all sets first and then points, so no line
	 * covers a symbol of another set.
	 */
	private static enum GeoGraphDrawMode {
		POINT, LINES;
	}

	/**
	 * Draws the map image over the graph's rectangle, fetches its georeference by requesting the
	 * image URL with geoRef=true, and builds the matrix from absolute geo coordinates to drawing
	 * coordinates. Then vectors, the lines of every set, the points and annotations of every set,
	 * and the legend are drawn in that order, inside saved state.
	 */
	public void visit(final GeoGraph geoGraph) throws Exception {
		Point p1 = geoGraph.getP1();
		Point p2 = geoGraph.getP2();

		Image image = geoGraph.getImage();
		image.setP1(p1);
		image.setP2(p2);

		// First accept the image
		image.accept(bv);

		// The georeference request reuses the image URL, so it describes the image just drawn.
		String georefURL = UrlHelper.appendQueryParameterToUrl(image.getUrl(), "geoRef", "true");
		InputStream inputStream = bv.openUrlForShapeAndProp(image, "geoRefUrl", georefURL);
		GeoRefImageInfo geoRefImageInfo;
		try {
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			geoRefImageInfo = GeoRefHelper.parseGeoRef(reader, image);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				log.warn("Error closing input stream for georef URL [" + georefURL + "]");
			}
		}

		// Every geo point goes through this matrix; components 1 and 2 are its geo x and y.
		final TransformationMatrix geoAbsToDrawing = GeoRefHelper.getAbsToDrawingTransformation(image, geoRefImageInfo);
		if (log.isDebugEnabled()) {
			log.debug("geoAbsToDrawing: dx = [" + geoAbsToDrawing.getDx() + "]; dy = [" + geoAbsToDrawing.getDy() + "]; mxx = [" + geoAbsToDrawing.getMxx() + "]; mxy = ["
					+ geoAbsToDrawing.getMxy() + "]; myx = [" + geoAbsToDrawing.getMyx() + "]; myy = [" + geoAbsToDrawing.getMyy() + "]");
		}

		// Saved state keeps the styles of all geo drawing from reaching shapes drawn after the
		// graph.
		try {
			bv.getCtx().save();

			// First draw the vector data sets
			List<GeoDataSet> geoDataSets = geoGraph.getDataSets();

			// Vectors are drawn first so lines, points and labels lie on top of them.
			drawVectorDataSets(geoDataSets, geoAbsToDrawing);

			log.info("Called visit(GeoGraph) for GeoGraph [" + geoGraph.getId() + "] with [" + (geoDataSets != null ? geoDataSets.size() : 0) + "] GeoDataSets");

			for (int dataSetIndex = 0; geoDataSets != null && dataSetIndex < geoDataSets.size(); dataSetIndex++) {
				GeoDataSet geoDataSet = geoDataSets.get(dataSetIndex);
				drawGeoDataSet(geoGraph, geoDataSet, geoAbsToDrawing, GeoGraphDrawMode.LINES);
			}
			// Points and annotations of one set are drawn together, after all sets' lines.
			for (int dataSetIndex = 0; geoDataSets != null && dataSetIndex < geoDataSets.size(); dataSetIndex++) {
				GeoDataSet geoDataSet = geoDataSets.get(dataSetIndex);
				drawGeoDataSet(geoGraph, geoDataSet, geoAbsToDrawing, GeoGraphDrawMode.POINT);

				// Default rendering properties of this data set
				RenderProperties defaultRenderProps = GraphHelper.getDefaultRenderProperties(geoDataSet);

				// Annotation
				final ResultSet rs = TransformationFactory.getResultSet(bv, geoDataSet);
				if (rs == null) {
					log.warn("Resultset is null, probably the URL was wrong for (" + geoDataSet.getLegendText() + ").");
				} else {
					DisplayRuleMatcher displayRuleMatcher = new DisplayRuleMatcher(rs.getResultInfo().getProperties(), geoDataSet.getDisplayRules(), defaultRenderProps);
					// Geo annotations use component 1 as x and 2 as y, with wildcards read from
					// component 1 on, and are placed through the geo matrix.
					drawAnnotations(geoDataSet, rs, 1, 1, 2, displayRuleMatcher, geoAbsToDrawing);
				}
			}

			// A legend is drawn only when explicitly requested; a null setting means no legend.
			Boolean showLegend = geoGraph.getShowLegend();
			if (showLegend != null && showLegend.booleanValue()) {
				drawGeoGraphLegend(geoGraph);
			}
		} finally {
			bv.getCtx().restore();
		}
	}

	/**
	 * Draws one set's lines or points for the given pass; VECTOR sets are skipped here because
	 * drawVectorDataSets draws them, and a set without stroke style draws nothing, not even
	 * points.
	 */
	private void drawGeoDataSet(GeoGraph geoGraph, GeoDataSet geoDataSet, TransformationMatrix geoAbsToDrawing,
			GeoGraphDrawMode mode) throws IOException {
		GraphStyle style = geoDataSet.getStyle();
		// A set whose result is not loaded is skipped with a warning in both passes.
		if (style != GraphStyle.VECTOR) {
			StrokeStyle strokeStyle = geoDataSet.getStrokeStyle();
			ResultSet resultSet = TransformationFactory.getResultSet(bv, geoDataSet);
			if (resultSet != null) {
				log.warn("Will paint GeoGraph data set with [" + resultSet.getData().length + "] data points.");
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
	 * Transforms each point's geo coordinates v[1] and v[2] into drawing coordinates, keeping a
	 * null placeholder for points lacking them. In the line pass consecutive transformed points
	 * are joined segment by segment, so a placeholder breaks the line; in the point pass each
	 * transformed point gets the set's symbol.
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
			// Points need at least three components, with v[0] holding something other than a
			// coordinate.
			if (2 < v.length && v[1] != null && v[2] != null) {

				Double x = v[1];
				Double y = v[2];
				Point transformedPoint = geoAbsToDrawing.transform(x, y);
				transformedPoints.add(transformedPoint);
				if (log.isDebugEnabled())
					log.debug("Drawing dataPoint (" + x + "," + y + "), transformed to (" + transformedPoint.getX()
							+ "," + transformedPoint.getY() + ")");
			} else {
				// The placeholder keeps the list aligned with the data and interrupts the line.
				transformedPoints.add(null);
			}
		}

		// Lines only for INTERPOLATE and LINE styles.
		if (mode == GeoGraphDrawMode.LINES && (style == GraphStyle.INTERPOLATE || style == GraphStyle.LINE)) {
			Point lastPoint = null;
			for (Point point : transformedPoints) {
				if (lastPoint != null && point != null) {
					context.moveTo(lastPoint.getX(), lastPoint.getY());
					context.lineTo(point.getX(), point.getY());
					context.stroke();
				}
				lastPoint = point;
			}
		}

		// Symbols only for INTERPOLATE and POINT styles, and only when symbol and size are set.
		if (mode == GeoGraphDrawMode.POINT && (style == GraphStyle.INTERPOLATE || style == GraphStyle.POINT)) {
			for (Point point : transformedPoints) {
				if (point != null && symbol != null && symbolSize != null) {
					Double scale = symbolSize * 0.5;
					StyledPointDrawHelper.drawStyledPoint(context, point, symbol, scale, fillStyle != null);
				}
			}
		}
	}

	/**
	 * For each set naming a vector data set, pairs the n-th point of the set with the n-th point
	 * of the vector set and draws a line from the first to the second; extra points in either
	 * result are ignored.
	 */
	private void drawVectorDataSets(List<GeoDataSet> geoDataSets, TransformationMatrix absToDrawing) throws IOException {
		for (int dataSetIndex = 0; geoDataSets != null && dataSetIndex < geoDataSets.size(); dataSetIndex++) {
			GeoDataSet geoDataSet = geoDataSets.get(dataSetIndex);
			ResultSet normalResultSet = TransformationFactory.getResultSet(bv, geoDataSet);
			String vectorDataSetId = geoDataSet.getVectorDataSetId();
			// Throws ClassCastException if the id names a shape that is not a GeoDataSet. Without
			// an id there is no vector data set (shapes without ids share the null key).
			GeoDataSet vectorDataSet = vectorDataSetId != null ? (GeoDataSet) bv.getShape(vectorDataSetId) : null;
			ResultSet vectorResultSet = vectorDataSet != null ? TransformationFactory.getResultSet(bv, vectorDataSet)
					: null;

			if (normalResultSet != null && vectorResultSet != null) {
				DataPoint[] normalDataPoints = normalResultSet.getData();
				DataPoint[] vectorDataPoints = vectorResultSet.getData();

				for (int n = 0; n < normalDataPoints.length; n++) {
					DataPoint normalDataPoint = normalDataPoints[n];
					// A shorter vector result leaves the remaining points without a partner, so no
					// line is drawn for them.
					DataPoint vectorDataPoint = n < vectorDataPoints.length ? vectorDataPoints[n] : null;

					if (normalDataPoint != null && vectorDataPoint != null) {
						drawVector(vectorDataSet, normalDataPoint, vectorDataPoint, absToDrawing);
					}
				}
			}
		}
	}

	/**
	 * Draws one line from the geo position of p1 to that of p2 in the vector set's stroke style.
	 */
	private void drawVector(GeoDataSet vectorDataSet, DataPoint p1, DataPoint p2, TransformationMatrix absToDrawing)
			throws IOException {
		final Double[] v1 = p1.getV() != null ? p1.getV() : new Double[0];
		final Double[] v2 = p2.getV() != null ? p2.getV() : new Double[0];
		if (v1.length < 3 || v2.length < 3)
			log.warn("Vector result set has less than three components; this will not work as desired...");
		// Missing components default to 0.0 instead of skipping the vector, after a warning.
		Double x1 = v1.length >= 2 ? v1[1] : 0.0;
		Double y1 = v1.length >= 3 ? v1[2] : 0.0;
		Double x2 = v2.length >= 2 ? v2[1] : 0.0;
		Double y2 = v2.length >= 3 ? v2[2] : 0.0;
		Point first = absToDrawing.transform(x1, y1);
		Point second = absToDrawing.transform(x2, y2);
		IPdfRenderContext context = bv.getCtx();

		StrokeStyle strokeStyle = vectorDataSet.getStrokeStyle();
		context.setStrokeStyle(strokeStyle);

		context.moveTo(first.getX(), first.getY());
		context.lineTo(second.getX(), second.getY());
		context.stroke();
	}

	/**
	 * Draws the header at the legend's top-left, then lays out one entry per set that is shown in
	 * the legend and has a legend text. Each entry has a 30 unit sample to the left of its text,
	 * sized by the legend text's font size.
	 */
	private void drawGeoGraphLegend(GeoGraph geoGraph) throws Exception {
		final IPdfRenderContext context = bv.getCtx();
		try {
			context.save();

			Point p1 = geoGraph.getLegendPointOne();
			Point p2 = geoGraph.getLegendPointTwo();
			double legendWidth = p2.getX() - p1.getX();
			double headerHeight = drawGeoGraphLegendText(geoGraph.getLegendHeader(),
					new Point(p1.getX(), p2.getY()),
					legendWidth);

			// Entries start directly below the header, in equal columns across the legend width.
			TableHelper tableHelper = new TableHelper(p1.getX(), p2.getY() - headerHeight, geoGraph.getLegendColumns(),
					legendWidth / geoGraph.getLegendColumns());

			List<GeoDataSet> geoDataSets = geoGraph.getDataSets();
			for (GeoDataSet geoDataSet : geoDataSets) {
				// Sets without a legend text get no entry even when marked for display.
				if (geoDataSet.getShowInLegend() && geoDataSet.getLegendText() != null) {
					final RenderProperties rp = new RenderProperties(geoDataSet.getStrokeStyle(), null, null,
							geoDataSet.getSymbol(),
							geoDataSet.getSymbolSize(),
							geoDataSet.getFillStyle());

					context.save();
					try {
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
	 * Draws a Text shape's content top-left aligned at p, wrapped at width, and returns its
	 * height; a null text draws nothing and returns 0. The text's constraint references are set on
	 * the base renderer for wildcard resolution and cleared to null afterwards.
	 */
	private double drawGeoGraphLegendText(Text text, Point p, Double width) throws Exception {
		if (text != null) {
			try {
				// Cleared in finally so the references cannot affect later shapes, even after an
				// error.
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
				bv.setConstraintRefs(null);
			}
		}
		return 0.0;
	}

	/**
	 * Draws a category graph: categories are spread evenly across the plot width, data sets
	 * provide one value per category and row, and each row is styled by the time range its
	 * timestamp falls in. Vertical grid lines, y axes, the category axis with labels, the data
	 * sets, captions and the legend are drawn in that order inside saved state.
	 */
	@Override
	public void visit(CategoryGraph categoryGraph) throws Exception {

		IPdfRenderContext context = bv.getCtx();

		try {
			context.save();

			Point p1 = categoryGraph.getP1();
			Point p2 = categoryGraph.getP2();

			// Y ranges come from the category range helper rather than the regular graph range
			// logic.
			DisplayRange[] yRanges = new DisplayRange[categoryGraph.getOrdinates().size()];
			for (int i = 0; i < categoryGraph.getOrdinates().size(); i++) {
				yRanges[i] = CategoryRangeHelper.getYRange(bv, categoryGraph, i);
			}

			drawVerticalGridLines(categoryGraph);

			List<Axis> ordinates = categoryGraph.getOrdinates();
			AxisVisibility otherAxisVisibility = AxisVisibility.VISIBLE_MIN;
			// The other axis counts as visible at its minimum, and logMinIsZero is true for
			// category graphs.
			drawYAxesWithGrid(p1, p2, ordinates, yRanges, otherAxisVisibility, true);
			drawAbscissa(categoryGraph);

			// Every data set is drawn once per ordinate, each time with that ordinate's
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

	/**
	 * Draws one category data set: each result row holds a timestamp in v[0] and one value per
	 * category after it. Rows can be averaged per time range first. Each row is drawn as a line
	 * across the categories and/or as symbols at the categories, styled by the time range its
	 * timestamp falls in.
	 */
	private void drawCategoryDataSet(CategoryGraph categoryGraph, CategoryDataSet categoryDataSet,
			DisplayRange[] yRanges, ComponentTransformation yTransformation) throws Exception {

		final IPdfRenderContext context = bv.getCtx();

		// ** RESULTSET: ZEITSTEMPEL, v[0], Y-WERT 1, v[1], Y-WERT 2, v[2], ... **

		String url = categoryDataSet.getUrl();
		// The data set's own limits and zone can be replaced by its constraints before loading.
		Double dataSetMin = categoryDataSet.getMin();
		Double dataSetMax = categoryDataSet.getMax();
		TimeZone dataSetTimeZone = categoryDataSet.getTimeZone();

		Double min = ConstraintHelper.getMinByConstraint(dataSetMin, categoryDataSet);
		Double max = ConstraintHelper.getMaxByConstraint(dataSetMax, categoryDataSet);
		TimeZone timeZone = ConstraintHelper.getTimeZoneByConstraint(dataSetTimeZone, categoryDataSet);
		List<Category> categories = categoryGraph.getCategories();

		// Loads the result for the effective limits and zone and for the graph's categories.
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

		// Records whether the helper removed points, so the result info is recomputed below.
		boolean anyDataPointObsolete = GraphHelper.removeObsoleteChemicalDataPoints(resultSet);

		List<String> timeRangeIds = getTimeRangeIds(categoryDataSet);

		DataPoint[] dataPoints = resultSet.getData();

		// Handle OutputAverageValues
		Boolean outputAverageValues = categoryGraph.getOutputAverageValues();
		boolean averageCalculated = false;
		// With averaging, rows are grouped by the id of the time range their timestamp falls in,
		// and each group is replaced by one averaged row; the new rows follow the order default
		// range first, then the listed ranges.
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

			// The averaged rows replace the result's data, so everything drawn below uses them.
			resultSet.setData(newDataPoints.toArray(new DataPoint[0]));

			averageCalculated = true;
		}

		// After points were removed or averaged, the result info is recomputed to match the new
		// data.
		if (anyDataPointObsolete || averageCalculated) {
			GraphHelper.correctResultInfo(resultSet);
			dataPoints = resultSet.getData();
		}

		Point p1 = categoryGraph.getP1();
		Point p2 = categoryGraph.getP2();

		Double x1 = p1.getX();
		Double x2 = p2.getX();
		Double width = x2 - x1;

		// Without categories nothing is drawn for any row.
		int count = categories != null ? categories.size() : 0;

		for (int n = 0; n < dataPoints.length; n++) {
			DataPoint dataPoint = dataPoints[n];

			Double[] v = dataPoint.getV();

			Double timestamp = v[0];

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

					// Category z sits at x1 + z/(count-1)·width: three categories over width 200
					// from x 50 lie at 50, 150 and 250; a single category lies at x1.
					Double x = count > 1 ? x1 + (z / (count - 1.0)) * width : x1;
					// Values within 1e-10 of zero are placed on the p1 edge of the plot instead of
					// going through the transformation.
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

				// Only the symbol stroke colour is applied, not its line width or dash.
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

					StyledPointDrawHelper.drawStyledPoint(context, new Point(x, y), symbol, symbolSize * 0.5,
							fillStyle != null);
				}
			}

		}
	}

	/**
	 * Lists the time range ids in the order averaged rows are emitted: default range first, then
	 * the listed ranges.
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

	/**
	 * Draws one vertical grid line per category at the same x as its data, across the plot height;
	 * without a grid stroke style no lines are drawn.
	 */
	private void drawVerticalGridLines(CategoryGraph categoryGraph) throws IOException {
		var ctx = bv.getCtx();

		final var abs = categoryGraph.getAbscissa();
		final StrokeStyle gridStrokeStyle = abs.getGridStrokeStyle();
		if (gridStrokeStyle != null) {
			final Point p1 = categoryGraph.getP1();
			final Point p2 = categoryGraph.getP2();
			final var x1 = p1.getX();
			final var y1 = p1.getY();
			final var x2 = p2.getX();
			final var y2 = p2.getY();
			final var width = x2 - x1;
			final List<Category> categories = categoryGraph.getCategories();
			final int count = (categories != null) ? categories.size() : 0;
			for (int n = 0; n < count; ++n) {
				final var x = (count > 1) ? (x1 + n / (count - 1.0) * width) : x1;

				ctx.setStrokeStyle(gridStrokeStyle);
				ctx.moveTo(x, y1);
				ctx.lineTo(x, y2);
				ctx.stroke();
			}
		}
	}

	/**
	 * Draws the first ordinate's grid for a category graph by setting the current axis state the
	 * grid helper reads; it also records the plot rectangle.
	 */
	private void drawHorizontalGridLines(CategoryGraph categoryGraph, DisplayRange[] yRanges) throws IOException {
		final Point p1 = categoryGraph.getP1();
		final Point p2 = categoryGraph.getP2();
		final Point p3 = new Point(p2.getX(), p1.getY());
		final Point p4 = new Point(p1.getX(), p2.getY());

		List<Axis> ordinates = categoryGraph.getOrdinates();
		currentBoundingBoxWithAxes = new BoundingBox(p1.getX(), p1.getY(), p2.getX(), p2.getY());
		for (int n = 0; n < ordinates.size(); ++n) {
			currentOrdinateIndex = n;
			currentRange = yRanges[n];
			currentOtherAxisVisibility = AxisVisibility.VISIBLE_MIN;
			final Axis yAxis = ordinates.get(n);

			if (n == 0) {
				if (yAxis.getGridMetric() != null) {
					currentGridDelta = new Point(p3.getX() - p1.getX(), p3.getY() - p1.getY());
					currentP1 = p1;
					currentP2 = p4;
					visit(yAxis.getGridMetric());
				}
			}
		}
	}

	/**
	 * Draws the category axis along the p1 edge: the axis line, a tick downwards of tickLength at
	 * each category, and the category label centred 10 units below the tick end in black.
	 */
	private void drawAbscissa(CategoryGraph categoryGraph) throws Exception {
		var ctx = bv.getCtx();

		final var p1 = categoryGraph.getP1();
		final var p2 = categoryGraph.getP2();
		final var x1 = p1.getX();
		final var x2 = p2.getX();
		final var y = p1.getY();
		final var width = x2 - x1;

		final CategoryAxis abs = categoryGraph.getAbscissa();
		// The same stroke style is used for the axis line and all ticks.
		final StrokeStyle axisStrokeStyle = abs.getAxisStrokeStyle();

		// Draw main axis line
		ctx.setStrokeStyle(axisStrokeStyle);
		ctx.moveTo(x1, y);
		ctx.lineTo(x2, y);
		ctx.stroke();

		// Draw tick marks and text
		final List<Category> categories = categoryGraph.getCategories();
		final int count = (categories != null) ? categories.size() : 0;
		final Double tickLength = abs.getTickLength();

		final Font font = abs.getScaleFont();
		final Double fontSize = abs.getScaleFontSize();

		for (int n = 0; n < count; ++n) {
			final var x = (count > 1) ? (x1 + n / (count - 1.0) * width) : x1;

			ctx.setStrokeStyle(axisStrokeStyle);
			ctx.moveTo(x, y);
			// Ticks point away from the plot, below the axis line.
			ctx.lineTo(x, y - tickLength);
			ctx.stroke();

			Category category = categories.get(n);
			ITextEntity label = category.getLabel();

			RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(ctx);
			richtextRenderer.setBaseVisitor(bv);
			richtextRenderer.setAlignment(Alignment.CENTER_CENTER);
			richtextRenderer.setFont(font);
			richtextRenderer.setFontSize(fontSize);
			richtextRenderer.setLineSkip(1.0);
			richtextRenderer.setColor("black");
			label.accept(richtextRenderer);

			// CENTER_CENTER alignment centres the label on its anchor, 10 units below the tick.
			richtextRenderer.drawMe(x, y - 10 - tickLength);
		}
	}

	/**
	 * Draws a legend sample for a time range at (x, y): a 40 unit horizontal line centred on the
	 * point for LINE and INTERPOLATE styles, then the range's symbol when symbol and size are set.
	 */
	private void drawTimeRangePoint(Double x, Double y, GraphStyle grst, VisualTimeRange vtr) throws Exception {
		var ctx = bv.getCtx();
		final StrokeStyle strokeStyle = vtr.getStrokeStyle();
		final FillStyle fillStyle = vtr.getFillStyle();
		final PointSymbol symbol = vtr.getSymbol();
		final StrokeStyle symbolStrokeStyle = vtr.getSymbolStrokeStyle();
		final Double symbolSize = vtr.getSymbolSize();
		Point point = new Point(x, y);
		// POINT style draws the symbol only.
		if (strokeStyle != null && (grst == GraphStyle.LINE || grst == GraphStyle.INTERPOLATE)) {
			ctx.setStrokeStyle(strokeStyle);
			ctx.moveTo(x - 20, y);
			ctx.lineTo(x + 20, y);
			ctx.stroke();
		}

		if (symbol != null && symbolSize != null) {
			if (symbolStrokeStyle != null) {
				ctx.setStrokeStyle(symbolStrokeStyle);
				ctx.setStrokingColor(symbolStrokeStyle.getColor());
			}
			if (fillStyle != null) {
				ctx.setNonStrokingColor(fillStyle.getColor());
			}
			StyledPointDrawHelper.drawStyledPoint(ctx, point, symbol,
					symbolSize.doubleValue() * 0.5);
		}
	}

	private VisualTimeRange getTimeRange(CategoryDataSet cds, Double value) {
		final List<VisualTimeRange> timeRanges = cds.getTimeRanges();
		// Ranges are half open and the first match wins, e.g. 5 matches [5, 10) but not [0, 5).
		// With no match the default range is used. Timestamps and ranges are both in seconds.
		final Double d = value;
		for (int n = 0; n < timeRanges.size(); ++n) {
			VisualTimeRange vtr = timeRanges.get(n);
			Double from = vtr.getFrom();
			Double to = vtr.getTo();
			if (d >= from && d < to)
				return vtr;
		}

		return cds.getDefaultTimeRange();
	}

	/**
	 * Returns the largest symbol size over all data sets' default and listed time ranges, at least
	 * 0; the legend uses it as the width of its sample column so all labels line up.
	 */
	private double getMaxLegendPointWidth(CategoryGraph graph) {
		double DEFAULT_POINT_WIDTH = 0;
		double ret = DEFAULT_POINT_WIDTH;
		final List<CategoryDataSet> dataSets = graph.getDataSets();
		for (CategoryDataSet cds : dataSets) {
			final VisualTimeRange defaultTimeRange = cds.getDefaultTimeRange();
			if (defaultTimeRange != null) {
				final Double defaultSymbolSize = defaultTimeRange.getSymbolSize();
				ret = Math.max(ret, defaultSymbolSize.doubleValue());
			}
			final List<VisualTimeRange> timeRanges = cds.getTimeRanges();
			for (VisualTimeRange vtr : timeRanges) {
				final Double symbolSize = vtr.getSymbolSize();
				ret = Math.max(ret, symbolSize.doubleValue());
			}
		}
		return ret;
	}

	/**
	 * Draws the category legend from the top-left of the legend area downwards: the optional
	 * header, then per data set an entry with its label and default range sample, followed by one
	 * entry per time range that overlaps the data set's limits. Each entry is as tall as the
	 * larger of its label and its sample, with 5 units between entries, and sample and label are
	 * vertically centred.
	 */
	private void drawLegend(CategoryGraph cg) throws Exception {
		var ctx = bv.getCtx();

		Point p1 = cg.getLegendP1();
		Point p2 = cg.getLegendP2();
		// Both flags default to false when not set.
		boolean omitDataSet = cg.getLegendOmitDataSet() != null ? cg.getLegendOmitDataSet() : false;
		boolean shortTimeRanges = cg.getLegendShortTimeRanges() != null ? cg.getLegendShortTimeRanges() : false;
		Double x = p1.getX() + 5.0;
		Double y0 = p2.getY() - 5.0;
		Double y = y0;
		Double right = p2.getX();
		Text lh=cg.getLegendHeader();
		// Without a header the entries keep the rich text renderer's own font, size and line skip.
		Font font = lh != null ? lh.getFont() : Font.HELVETICA;
		Double fontSize = lh != null ? lh.getFontSize() : 12.0;
		Double lineSkip = lh != null ? lh.getLineSkip() : 1.0;

		if (lh != null) {
			try {
				lh.setPoint(new Point(x, y));
				lh.accept(bv);
			} finally {
				lh.setPoint(null);
			}
			y -= bv.getLastRenderedShapeHeight();
		}

		// Horizontal gap between the sample column and the label text.
		Double controlDist = 15.0;
		Double pointWidth = getMaxLegendPointWidth(cg);
		Double pointHeight = 50.0;

		List<CategoryDataSet> dataSets = cg.getDataSets();

		for (int n = 0; n < dataSets.size(); ++n) {
			CategoryDataSet cds = dataSets.get(n);
			final VisualTimeRange defaultTimeRange = cds.getDefaultTimeRange();
			final List<VisualTimeRange> timeRanges = cds.getTimeRanges();
			final var grst = cds.getGraphStyle();
			// Point styles show symbols, so their sample height follows the symbol size; other
			// styles use a fixed 20.
			final boolean needsCp = grst == GraphStyle.POINT || grst == GraphStyle.INTERPOLATE;
			double controlHeight = 0;

			if (defaultTimeRange != null) {
				final Double symbolSize = defaultTimeRange.getSymbolSize();
				// The sample height is capped at pointHeight - 20 = 30: a symbol size of 40 with
				// POINT style gives 30, LINE style gives 20.
				controlHeight = Math.max(controlHeight, Math.min(needsCp ? symbolSize.doubleValue() : 20.0, pointHeight - 20.0));
			}

			for (VisualTimeRange vtr : timeRanges) {
				final Double symbolSize = vtr.getSymbolSize();
				controlHeight = Math.max(controlHeight, Math.min(needsCp ? symbolSize.doubleValue() : 20.0, pointHeight - 20.0));
			}

			if (!omitDataSet) {
				final ITextEntity label = cds.getLabel();

				RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(ctx);
				richtextRenderer.setBaseVisitor(bv);
				richtextRenderer.setAlignment(Alignment.CENTER_LEFT);
				richtextRenderer.setFont(font);
				richtextRenderer.setFontSize(fontSize);
				richtextRenderer.setLineSkip(lineSkip);
				richtextRenderer.setColor("black");
				// Labels wrap at the remaining width, but never narrower than 50 units.
				richtextRenderer.setLineBreakWidth(
						Math.max(50.0, right - x - pointHeight - controlDist));
				label.accept(richtextRenderer);
				BoundingBox bb = richtextRenderer.calcBoundingBox(new Point(0.0, 0.0));
				double labelHeight = Math.abs(bb.getLly() - bb.getUry());
				// An empty label gives an infinite bounding box height, treated as 0 so the entry
				// uses the sample height.
				if (Double.isInfinite(labelHeight))
					labelHeight = 0;
				final double entryHeight = Math.max(labelHeight, controlHeight);

				// The y moves down by the spacing and half the entry height, so the centred sample
				// and label sit in the middle of the entry.
				y -= 5.0;
				y -= entryHeight / 2.0;

				if (defaultTimeRange != null)
					drawTimeRangePoint(x + pointWidth / 2.0, y, grst, defaultTimeRange);

				richtextRenderer.drawMe(x + pointWidth + controlDist, y);

				y -= entryHeight / 2.0;
			}

			// The data set's effective limits, possibly from constraints, decide which time ranges
			// are listed.
			final Double mindt = ConstraintHelper.getMinByConstraint(cds.getMin(), cds);
			final Double maxdt = ConstraintHelper.getMaxByConstraint(cds.getMax(), cds);

			for (VisualTimeRange vtr : timeRanges) {
				final Double mint = vtr.getFrom();
				final Double maxt = vtr.getTo();
				
				// A range lying entirely before the data set minimum or after its maximum gets no
				// entry; open limits on either side never exclude a range.
				if ((mindt != null && maxt != null && maxt < mindt) || (maxdt != null && mint != null && mint > maxdt))
					continue;
				TimeZone timeZone = vtr.getTimeZone();
				// Ranges without their own zone format their limits in the renderer's default
				// zone.
				if ( timeZone==null )
					timeZone = bv.getDefaultTimeZone();
				
				final String label = GraphHelper.getShortLegendRangeString(mint, maxt, timeZone, bv.getLocale(),
						shortTimeRanges);

				RichtextPdfRenderer richtextRenderer = new RichtextPdfRenderer(ctx);
				richtextRenderer.setBaseVisitor(bv);
				richtextRenderer.setAlignment(Alignment.CENTER_LEFT);
				richtextRenderer.setFont(font);
				richtextRenderer.setFontSize(fontSize);
				richtextRenderer.setLineSkip(lineSkip);
				richtextRenderer.setColor("black");
				richtextRenderer.setLineBreakWidth(
						Math.max(50.0, right - x - pointWidth - controlDist));
				new SimpleText(label).accept(richtextRenderer);
				BoundingBox bb = richtextRenderer.calcBoundingBox(new Point(0.0, 0.0));
				double labelHeight = Math.abs(bb.getLly() - bb.getUry());
				if (Double.isInfinite(labelHeight))
					labelHeight = 0;
				final double entryHeight = Math.max(labelHeight, controlHeight);

				y -= 5.0;
				y -= entryHeight / 2.0;

				drawTimeRangePoint(x + pointWidth / 2.0, y, grst, vtr);
				richtextRenderer.drawMe(new Point(x + pointWidth + controlDist, y));

				y -= entryHeight / 2.0;
			}

		}

	}

	/**
	 * Categories, category axes, category data sets and time ranges are drawn by
	 * visit(CategoryGraph), so visiting them on their own draws nothing.
	 */
	@Override
	public void visit(Category category) throws Exception {
	}

	@Override
	public void visit(CategoryAxis categoryAxis) throws Exception {
	}

	@Override
	public void visit(CategoryDataSet categoryDataSet) throws Exception {
	}

	@Override
	public void visit(VisualTimeRange visualTimeRange) {
	}

	/**
	 * Width of the box regardless of which x coordinate is larger.
	 */
	private static double calculateWidth(Box box) {
		return Math.abs(box.getX1() - box.getX2());
	}

	/**
	 * Returns the text anchor inside the box for the alignment, with X1 as left, X2 as right, Y1
	 * as bottom and Y2 as top; centres are the midpoints.
	 */
	private static Point calculateTextPoint(Alignment alignment, Box box) {
		switch (alignment) {
			case BOTTOM_LEFT:
				return new Point(box.getX1(), box.getY1());
			case CENTER_LEFT:
				return new Point(box.getX1(), (box.getY1() + box.getY2()) / 2.0);
			case TOP_LEFT:
				return new Point(box.getX1(), box.getY2());
			case TOP_CENTER:
				return new Point((box.getX1() + box.getX2()) / 2.0, box.getY2());
			case TOP_RIGHT:
				return new Point(box.getX2(), box.getY2());
			case CENTER_RIGHT:
				return new Point(box.getX2(), (box.getY1() + box.getY2()) / 2.0);
			case BOTTOM_RIGHT:
				return new Point(box.getX2(), box.getY1());
			case BOTTOM_CENTER:
				return new Point((box.getX1() + box.getX2()) / 2.0, box.getY1());
			case CENTER_CENTER:
				return new Point((box.getX1() + box.getX2()) / 2.0, (box.getY1() + box.getY2()) / 2.0);
			default:
				throw new IllegalArgumentException("unreachable: " + alignment);
		}
	}

	/**
	 * Returns a comment's text from the shape data cache or downloads it as UTF-8 and caches it
	 * under the URL, so repeated renderings load it once.
	 */
	private static String getCommentContent(IShapeDataCache cache, Comment c) throws IOException {
		String ret = (String) cache.getData(c.getUrl().toString());
		if (ret != null)
			return ret;

		try (InputStream data = cache.openUrlForShapeAndProp(c, "url", c.getUrl().toString())) {
			ret = IOUtils.toString(data, StandardCharsets.UTF_8);
		}
		cache.setData(c.getUrl().toString(), ret);
		return ret;
	}

	/**
	 * A comment with a shape constraint is shifted to its first reference point converted to
	 * canvas coordinates; without one it stays at the origin.
	 */
	private Point getOffset(Comment o) {
		final var ct = AbstrEntitiesRenderer.getShapeConstraint(o);
		if (ct != null) {
			return bv.convertPointBasedOnPotentialShapeConstraint(bv, o, ((ShapeConstraint) ct.getConstraint()).getRefPoints().get(0), false);
		} else {
			return new Point(0.0, 0.0);
		}
	}

	@Override
	public void visit(Comment o) throws Exception {
		// A comment anchored to a point outside its graph's visible range is not drawn, as the
		// conversion of its offset requires.
		if (!bv.areShapeConstraintRefPointsInVisibleTimeRange(o))
			return;
		var ctx = bv.getCtx();
		ctx.save();
		try {
			Point p = getOffset(o);
			// The translation moves everything drawn for the comment, box, arrow and text, by the
			// offset; the state is restored in finally so later shapes are not shifted.
			ctx.concatenate2CTM(1.0, 0.0, 0.0, 1.0, p.getX(), p.getY());

			if (o.getBox() != null) {
				o.getBox().accept(bv);
			}
			if (o.getArrow() != null) {
				o.getArrow().accept(bv);
			}

			final String content = getCommentContent(bv, o);

			RichtextPdfRenderer renderer = new RichtextPdfRenderer(ctx);
			renderer.setBaseVisitor(bv);

			renderer.setAlignment(o.getAlignment());
			renderer.setColor(o.getColor().toString());
			renderer.setLineSkip(o.getLineSkip());
			renderer.setFont(o.getFont());
			renderer.setFontSize(o.getFontSize());
			renderer.setLineBreakWidth(calculateWidth(o.getTextBox()));
			new SimpleText(content).accept(renderer);

			renderer.drawMe(calculateTextPoint(o.getAlignment(), o.getTextBox()));
		} finally {
			ctx.restore();
		}
	}
}
