/*
 * Renders hover feedback for scientific graphs on top of a base hover visitor. The constructor
 * registers this object with that visitor, which then supplies the canvas, scale, pointer
 * position, hover mode and the tooltip HTML builder. visitGraph draws cross-hair lines, builds the
 * x transformation and date formats, and then calls visitDataSet once per ordinate with the
 * matching y transformation. visitDataSet splits a result set's components into series by its data
 * mapping and passes them to processLineDataset or processBoxWhisker. Those mark hit points on the
 * canvas and append a readable value list to the shared builder. The current transformations,
 * ordinate index, range and date formats live in fields that are valid only during visitGraph; its
 * finally block resets most of them.
 */
package org.evdevia.sketch.gwt.scientific.canvas.visitors;

import com.google.gwt.core.client.GWT;
import com.google.gwt.core.client.JsArray;
import com.google.gwt.core.client.JsArrayInteger;
import com.google.gwt.i18n.client.DateTimeFormat;
import com.google.gwt.i18n.client.NumberFormat;
import com.google.gwt.safecss.shared.SafeStyles;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;

import org.evdevia.gwt.extras.date.TimeZoneRegistry;
import org.evdevia.gwt.tinylog.logging.JsLog;
import org.evdevia.gwt.tinylog.logging.LogEngine;
import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.visitors.IHoverVisitor;
import org.evdevia.sketch.gwt.entities.canvas.visitors.impl.EntitiesHoverVisitor;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.visitors.JsExtensibleShapeVisitor;
import org.evdevia.sketch.gwt.entities.visitors.JsShapeVisitorExtension;
import org.evdevia.sketch.gwt.scientific.canvas.helpers.ComponentTransformation;
import org.evdevia.sketch.gwt.scientific.canvas.helpers.ExtraRangeHelper;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsAxis;
import org.evdevia.sketch.gwt.scientific.entities.JsCaption;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;
import org.evdevia.sketch.gwt.scientific.entities.JsDataSet;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsGraph;
import org.evdevia.sketch.gwt.scientific.entities.JsGridMetric;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTable;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;
import org.evdevia.sketch.gwt.scientific.entities.data.JsComponentInfo;
import org.evdevia.sketch.gwt.scientific.entities.data.JsDataPoint;
import org.evdevia.sketch.gwt.scientific.entities.data.JsResultSet;
import org.evdevia.sketch.gwt.scientific.helpers.DisplayRange;
import org.evdevia.sketch.gwt.scientific.visitors.JsScientificShapesVisitor;

/**
 * Only graphs and their data sets produce hover output; every other shape callback is left empty.
 */
public class ScientificHoverVisitor implements JsShapeVisitorExtension, JsScientificShapesVisitor {
	private static final JsLog log = LogEngine.getLog("ScientificDrawVisitorImpl");
	private static final ScientificMessages sci18n = GWT.create(ScientificMessages.class);
	private static final MyTemplates TEMPLATES = GWT.create(MyTemplates.class);
	
	/**
	 * Base visitor that owns the canvas context, the scale, the hover mode, the pointer in world
	 * coordinates, the snap distance and the tooltip builder that all output goes to.
	 */
	private final EntitiesHoverVisitor bv;
	
	/**
	 * Maps raw component values to world coordinates along the graph's x and y extents; set per
	 * graph and, for y, per ordinate.
	 */
	private ComponentTransformation currentXTrans;
	private ComponentTransformation currentYTrans;
	/**
	 * Ordinate being processed inside visitGraph; it is -1 after a graph finishes, which lets
	 * visitDataSet pass data sets through its ordinate check.
	 */
	private int currentOrdinateIndex; // like for JsDataSet.getTargetOrdinates()
	private DisplayRange currentXRange;
	
	// TODO: Make this configurable.
	private final NumberFormat decNf;
	
	/**
	 * Format for interpolated x values and for the first raw component; null means interpolated x
	 * is printed as a plain number.
	 */
	private DateTimeFormat currentDateFormat;
	/**
	 * Locale-dependent seconds-precision format; appendDate falls back to it when
	 * currentDateFormat is null.
	 */
	private DateTimeFormat defaultDateFormat;
	
	/**
	 * Index 0 is date only, index 1 adds seconds and index 2 adds fractions; visitGraph picks the
	 * index from the axis tick unit, so both arrays must keep this order.
	 */
	private static final String[] DATE_FORMATS_DE = new String[] {
		"dd.MM.yyyy",
		"dd.MM.yyyy HH:mm:ss",
		"dd.MM.yyyy HH:mm:ss.S"
	};
	
	private static final String[] DATE_FORMATS_C = new String[] {
		"yyyy-MM-dd",
		"yyyy-MM-dd HH:mm:ss",
		"yyyy-MM-dd HH:mm:ss.S"
	};

    /**
     * Registering under the extension key is what routes the base visitor's scientific shapes to
     * this object; numbers use up to three decimals.
     */
    public ScientificHoverVisitor(EntitiesHoverVisitor bv) {
    	this.bv = bv;
    	this.bv.setExtension("scientificShapesVisitor", this);
    	this.decNf = NumberFormat.getFormat("0.###");
    }

	@Override
	public void visitAxis(JsAxis axis) {
		// Do nothing
	}

	@Override
	public void visitCaption(JsCaption caption) {
		// Do nothing.
	}

	/**
	 * Blends two neighbouring points by ratio, where 0 gives the last point and 1 the current one;
	 * for example lastx=10, x=30 and ratio 0.25 give xx=15. The same ratio blends the raw values,
	 * so the tooltip shows the estimated value at the crossing, framed by the raw rows of both
	 * neighbours.
	 */
	private void drawInterpolatedHit(double lastx, double lasty, double x, double y, JsDataPoint lastDp, JsDataPoint dp, int ic0, int ic1, SafeStyles col, double ratio) {
		double xx = x * ratio + (1.0 - ratio) * lastx;
		double yy = y * ratio + (1.0 - ratio) * lasty;
		double vx = dp.getV(ic0) * ratio + (1.0 - ratio) * lastDp.getV(ic0);
		double vy = dp.getV(ic1) * ratio + (1.0 - ratio) * lastDp.getV(ic1);
		bv.getCtx().beginPath();
		// The radius is divided by the scale so the dot keeps the same on-screen size at any zoom.
		bv.getCtx().arc(xx, yy, 2.0 / bv.getScale(), 0, 2 * Math.PI, true);
		bv.getCtx().fill();
		bv.getHtmlBuilder().append(TEMPLATES.rawValueWithBoxDR(col));
		appendRawData(lastDp);
		// Without a date format the blended x is printed with the decimal format; otherwise it is
		// formatted as a time in the x range's time zone.
		if (currentDateFormat == null) {
			bv.getHtmlBuilder().append(TEMPLATES.xyValueWithDot(decNf.format(vx), decNf.format(vy), col));
		} else {
			bv.getHtmlBuilder().append(TEMPLATES.xyValueWithDot(TimeZoneRegistry.INSTANCE.formatDateTime(currentDateFormat, vx, currentXRange.getTimeZoneId()), decNf.format(vy), col));
		}
		bv.getHtmlBuilder().appendHtmlConstant("<br/>");
		bv.getHtmlBuilder().append(TEMPLATES.rawValueWithBoxUR(col));
		appendRawData(dp);
	}
	
	/**
	 * Writes component 0 only and no opening parenthesis, because the templates already emit it;
	 * it tries the current format, then the default format, then plain decimals.
	 */
	private void appendDate(JsDataPoint dp) {
		double v = dp.getV(0);
		if (currentDateFormat != null) {
			bv.getHtmlBuilder().appendEscaped(TimeZoneRegistry.INSTANCE.formatDateTime(currentDateFormat, v, currentXRange.getTimeZoneId()));
		} else {
			if (defaultDateFormat != null) {
				bv.getHtmlBuilder().appendEscaped(TimeZoneRegistry.INSTANCE.formatDateTime(defaultDateFormat, v, currentXRange.getTimeZoneId()));
			} else {
				bv.getHtmlBuilder().appendEscaped(decNf.format(v));
			}
		}
		
	}

	/**
	 * Completes a row opened by a template; for a point (t, 1.5, 2) it writes the formatted t,
	 * then ",1.5,2", then ")<br/>".
	 */
	private void appendRawData(JsDataPoint dp) {
		appendDate(dp);
		double v = dp.getV(0);
		for (int i = 1; i < dp.getSize(); ++i) {
			v = dp.getV(i);
			bv.getHtmlBuilder().appendHtmlConstant(",");
			bv.getHtmlBuilder().appendEscaped(decNf.format(v));
		}
		bv.getHtmlBuilder().appendHtmlConstant(")<br/>");
	}

	/**
	 * Marks a data point that lies exactly on the hover target and lists its raw values behind a
	 * bullet in the series colour.
	 */
	private void drawExactHit(double x, double y, JsDataPoint dp, SafeStyles col) {
		bv.getCtx().beginPath();
		bv.getCtx().arc(x, y, 2.0 / bv.getScale(), 0, 2 * Math.PI, true);
		bv.getCtx().fill();
		bv.getHtmlBuilder().append(TEMPLATES.rawValueWithDot(col));
		appendRawData(dp);
	}
	
	/**
	 * ic0 and ic1 are the component indices used as x and y. The hover mode chooses between a
	 * nearest-point search and a scan for segments that the pointer line crosses.
	 */
	private final void processLineDataset(JsDataSet ds, JsArray<JsDataPoint> dps, int ic0, int ic1, String interpolationType) {
		boolean const_until_next = "CONST_UNTIL_NEXT".equals(interpolationType);
		SafeStyles col = ds.getLineStyle().getColor().getCssColorSafe();
		// In snap mode every point within the snap distance, in world units, is reported on its
		// own, so several rows can appear and nothing is interpolated.
		if (bv.getHoverMode() == IHoverVisitor.HoverMode.SNAP_DISTANCE) {
			for (int i = 0; i < dps.length(); ++i) {
				JsDataPoint dp = dps.get(i);
				if (dp.hasV(ic0) && dp.hasV(ic1)) {
					double x = currentXTrans.transformComponent(dp.getV(ic0));
					double y = currentYTrans.transformComponent(dp.getV(ic1));
					double d = Math.hypot(bv.getWorldX() - x, bv.getWorldY() - y);
					if (d <= bv.getSnapDistance()) {
						drawExactHit(x, y, dp, col);
					}
				}
			}
		} else if (const_until_next) {
			// open counts consecutive points that have both components; a missing value resets it,
			// so no segment is ever built across a gap.
			int open = 0;
			double lastx = 0;
			double lasty = 0;
			JsDataPoint lastDp = null;
			for (int i = 0; i < dps.length(); ++i) {
				JsDataPoint dp = dps.get(i);
				if (dp.hasV(ic0) && dp.hasV(ic1)) {
					double x = currentXTrans.transformComponent(dp.getV(ic0));
					double y = currentYTrans.transformComponent(dp.getV(ic1));
					if (open > 0) {
						switch (bv.getHoverMode()) {
						case VERTICAL:
							// The crossing test is strict on both sides; a point exactly on the
							// pointer is caught by the exact branch, but only when it has a valid
							// predecessor.
							if (lastx < bv.getWorldX() && x > bv.getWorldX() || lastx > bv.getWorldX() && x < bv.getWorldX()) {
								// In step mode the value stays at the last point until the next
								// one, so the horizontal run is interpolated with lasty at both
								// ends and lastDp for both points. As a result the reported y
								// equals lastDp's value.
								drawInterpolatedHit(lastx, lasty, x, lasty, lastDp, lastDp, ic0, ic1, col, (bv.getWorldX() - lastx) / (x - lastx));
							} else if (x == bv.getWorldX()) {
								drawExactHit(x, y, dp, col);
							}
							break;
						case HORIZONTAL:
							if (lasty < bv.getWorldY() && y > bv.getWorldY() || lasty > bv.getWorldY() && y < bv.getWorldY()) {
								// The step rises vertically at the new x from lasty to y; both
								// data points are dp, so the reported values are dp's own values.
								drawInterpolatedHit(x, lasty, x, y, dp, dp, ic0, ic1, col, (bv.getWorldY() - lasty) / (y - lasty));
							} else if (y == bv.getWorldY()) {
								drawExactHit(x, y, dp, col);
							}
							break;
						}
					}
					lastx = x;
					lasty = y;
					lastDp = dp;
					++open;
				} else {
					open = 0;
				}
			}
		} else {
			// Linear mode joins consecutive valid points with straight segments and blends both
			// the position and the values.
			int open = 0;
			double lastx = 0;
			double lasty = 0;
			JsDataPoint lastDp = null;
			for (int i = 0; i < dps.length(); ++i) {
				JsDataPoint dp = dps.get(i);
				if (dp.hasV(ic0) && dp.hasV(ic1)) {
					double x = currentXTrans.transformComponent(dp.getV(ic0));
					double y = currentYTrans.transformComponent(dp.getV(ic1));
					if (open > 0) {
						switch (bv.getHoverMode()) {
						case VERTICAL:
							if (lastx < bv.getWorldX() && x > bv.getWorldX() || lastx > bv.getWorldX() && x < bv.getWorldX()) {
								// Example: lastx=100, x=200 and pointer x=130 give ratio
								// (130-100)/(200-100)=0.3.
								drawInterpolatedHit(lastx, lasty, x, y, lastDp, dp, ic0, ic1, col, (bv.getWorldX() - lastx) / (x - lastx));
							} else if (x == bv.getWorldX()) {
								drawExactHit(x, y, dp, col);
							}
							break;
						case HORIZONTAL:
							if (lasty < bv.getWorldY() && y > bv.getWorldY() || lasty > bv.getWorldY() && y < bv.getWorldY()) {
								drawInterpolatedHit(lastx, lasty, x, y, lastDp, dp, ic0, ic1, col, (bv.getWorldY() - lasty) / (y - lasty));
							} else if (y == bv.getWorldY()) {
								drawExactHit(x, y, dp, col);
							}
							break;
						}
					}
					lastx = x;
					lasty = y;
					lastDp = dp;
					++open;
				} else {
					open = 0;
				}
			}
		}
	}

	/**
	 * Expects component 0 as x, 1 to 5 as minimum, 25th percentile, median, 75th percentile and
	 * maximum, and 6 onward as outlier values. The symbol size serves as a half-width in world
	 * units around x.
	 */
	private void processBoxWhisker(JsDataSet dataSet, JsArray<JsDataPoint>dataPoints) {
		final double width = dataSet.getSymbolSize();

		for (int n=0; n<dataPoints.length(); n++) {
			final JsDataPoint dataPoint = dataPoints.get(n);
			final double x = currentXTrans.transformComponent(dataPoint.getV(0));
			// The vertical extent is taken over every component from 1 up, outliers included,
			// after transformation.
			double ymin = +1E300;
			for (int z=1; z < dataPoint.getSize(); z++) {
				final double yCurr = currentYTrans.transformComponent(dataPoint.getV(z));
				if (yCurr < ymin) 
					ymin = yCurr;
			}
			double ymax = -1E300;
			for (int z=1; z < dataPoint.getSize(); z++) {
				final double yCurr = currentYTrans.transformComponent(dataPoint.getV(z));
				if (yCurr > ymax) 
					ymax = yCurr;
			}



			final double worldX = bv.getWorldX();
			final double worldY = bv.getWorldY();

			// Vertical mode needs only the pointer inside the box's x band; any other mode also
			// needs it within the box's vertical extent.
			if (
					(bv.getHoverMode() == IHoverVisitor.HoverMode.VERTICAL && worldX >= x - width && worldX <= x + width)
					||
					(worldX >= x - width && worldX <= x + width && worldY >= ymin && worldY <= ymax)
					) {
				appendDate(dataPoint);
				final SafeHtmlBuilder htmlBuilder = bv.getHtmlBuilder();
				htmlBuilder.appendHtmlConstant("<br/>");

				double maximum = dataPoint.getV(5);
				htmlBuilder.appendHtmlConstant("<b>");
				htmlBuilder.appendEscaped(sci18n.maximum()+": ");
				htmlBuilder.appendHtmlConstant("</b>");
				bv.getHtmlBuilder().appendEscaped(decNf.format(maximum));
				htmlBuilder.appendHtmlConstant("<br/>");

				double percentile75 = dataPoint.getV(4);
				htmlBuilder.appendHtmlConstant("<b>");
				htmlBuilder.appendEscaped(sci18n.percentile75()+": ");
				htmlBuilder.appendHtmlConstant("</b>");
				bv.getHtmlBuilder().appendEscaped(decNf.format(percentile75));
				htmlBuilder.appendHtmlConstant("<br/>");

				double median = dataPoint.getV(3);
				htmlBuilder.appendHtmlConstant("<b>");
				htmlBuilder.appendEscaped(sci18n.median()+": ");
				htmlBuilder.appendHtmlConstant("</b>");
				bv.getHtmlBuilder().appendEscaped(decNf.format(median));
				htmlBuilder.appendHtmlConstant("<br/>");

				double percentile25 = dataPoint.getV(2);
				htmlBuilder.appendHtmlConstant("<b>");
				htmlBuilder.appendEscaped(sci18n.percentile25()+": ");
				htmlBuilder.appendHtmlConstant("</b>");
				bv.getHtmlBuilder().appendEscaped(decNf.format(percentile25));
				htmlBuilder.appendHtmlConstant("<br/>");

				double minimum = dataPoint.getV(1);
				htmlBuilder.appendHtmlConstant("<b>");
				htmlBuilder.appendEscaped(sci18n.minimum()+": ");
				htmlBuilder.appendHtmlConstant("</b>");
				bv.getHtmlBuilder().appendEscaped(decNf.format(minimum));
				htmlBuilder.appendHtmlConstant("<br/>");


				// At most ten outliers are listed, components 6 to 15; for a point of size 20
				// those ten are followed by a note built from the remaining count, 4.
				for (int z=6; z < dataPoint.getSize(); z++) {
					if (z == 6) {
						htmlBuilder.appendHtmlConstant("<b>");
						htmlBuilder.appendEscaped(sci18n.exceptionalValues()+": ");
						htmlBuilder.appendHtmlConstant("</b>");
						htmlBuilder.appendHtmlConstant("<br/>");
					}
					if (z < 16) 
					{
						htmlBuilder.appendEscaped(decNf.format(dataPoint.getV(z))+",");
						htmlBuilder.appendHtmlConstant("<br/>");
					}
					else
					{
						htmlBuilder.appendEscaped(sci18n.moreValues(decNf.format(dataPoint.getSize() - 16)));
						htmlBuilder.appendHtmlConstant("<br/>");
						break;
					}
				}
				// The scan stops at the first matching box, so each call reports at most one box.
				break;
			}
		}
	}

	@Override
	public void visitDataSet(JsDataSet dataset) {
		JsResultSet rs = dataset.getResultSet();
		JsArrayInteger to = dataset.getTargetOrdinates();
		// Data sets without target ordinates are handled only for ordinate 0 or when no graph is
		// active; otherwise ExtraRangeHelper decides per series.
		if ((to != null && to.length() > 0) || currentOrdinateIndex <= 0) {
			if (rs == null) {
				log.warn("data set with URL [" + dataset.getDataUrl() + "] is not yet loaded.");
			} else {
				JsArray<JsDataPoint> dps = rs.getData();
				JsArray<JsComponentInfo> cps = rs.getResultInfo().getComponents();
				IDashCanvasContext ctx = bv.getCtx();
				JsColor lc = dataset.getLineStyle().getColor();
				// Hit dots use the line colour at half its alpha, so the series line stays visible
				// through them.
				JsColor c = JsColor.newInstance(null, lc.getRed(), lc.getGreen(), lc.getBlue(), 0.5 * lc.getAlpha());
				ctx.setFillStyle(c.getCssColor());
				if ("bar".equals(dataset.getGraphStyle())) {
					ctx.setLineCap("butt");
				}
				// Component 0 is x and each further component is its own y series, which is
				// numbered ic-1 for the ordinate check.
				if ("chronological".equals(dataset.getDataMapping())) {
					if (dps.length() > 0) {
						for (int ic = 1; ic < cps.length(); ++ic) {
							if (ExtraRangeHelper.checkTargetOrdinate(to, ic - 1, currentOrdinateIndex)) {
								processLineDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
							}
						}
					}
				} else if ("parametrized".equals(dataset.getDataMapping())) {
					if (dps.length() > 0) {
						// Components form (x, y) pairs after component 0; for five components the
						// pairs are (1,2) and (3,4), numbered 0 and 1.
						for (int ic = 1; ic + 1 < cps.length(); ic += 2) {
							if (ExtraRangeHelper.checkTargetOrdinate(to, (ic - 1) / 2, currentOrdinateIndex)) {
								processLineDataset(dataset, dps, ic, ic + 1, rs.getResultInfo().getInterpolationType());
							}
						}
					}
				} else if ("minmax".equals(dataset.getDataMapping())) {
					if (dps.length() > 0) {
						// Each pair is a lower and an upper curve that share x from component 0;
						// both curves are scanned.
						for (int ic = 1; ic + 1 < cps.length(); ic += 2) {
							if (ExtraRangeHelper.checkTargetOrdinate(to, (ic - 1) / 2, currentOrdinateIndex)) {
								processLineDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
								processLineDataset(dataset, dps, 0, ic + 1, rs.getResultInfo().getInterpolationType());
							}
						}
					}
				} else if ("minmidmax".equals(dataset.getDataMapping())) {
					if (dps.length() > 0) {
						// Each triple is min, mid and max over component 0; the scan order puts
						// the min rows first, then max, then mid.
						for (int ic = 1; ic + 2 < cps.length(); ic += 3) {
							if (ExtraRangeHelper.checkTargetOrdinate(to, (ic - 1) / 3, currentOrdinateIndex)) {
								processLineDataset(dataset, dps, 0, ic, rs.getResultInfo().getInterpolationType());
								processLineDataset(dataset, dps, 0, ic + 2, rs.getResultInfo().getInterpolationType());
								processLineDataset(dataset, dps, 0, ic + 1, rs.getResultInfo().getInterpolationType());
							}
						}
					}
				} else if ("boxwhisker".equals(dataset.getDataMapping())) {
					if (dps.length() > 0) {
						processBoxWhisker(dataset, dps);
					}
				} else {
					log.warn("data mapping [" + dataset.getDataMapping() + "] not implemented for data set with URL [" + dataset.getDataUrl() + "].");
				}
			}
		}
	}
	
	@Override
	public void visitGraph(JsGraph graph) {
		bv.switchToParentScope(graph);

		JsAxis xAxis = graph.getAbscissa();
		DisplayRange xRange = ExtraRangeHelper.getXDisplayRange(graph);
		DisplayRange[] yRanges = ExtraRangeHelper.getYDisplayRanges(graph);
		IDashCanvasContext ctx = bv.getCtx();
		
		// Use this for drawing cross-hairs and interpolation marks
		final JsPoint p1 = graph.getP1();
		final JsPoint p2 = graph.getP2();

		try {
			String loc = bv.getLocale();
			// German locales, "de" or "de-…", get day-first formats; all others get ISO-style
			// year-first formats.
			if (loc != null && (loc.equals("de") || loc.startsWith("de-"))) {
				this.defaultDateFormat = DateTimeFormat.getFormat(DATE_FORMATS_DE[1]);
			} else {
				this.defaultDateFormat = DateTimeFormat.getFormat(DATE_FORMATS_C[1]);
			}
			this.currentDateFormat = defaultDateFormat;
			
			
			// The canvas state is saved before any style changes, and the finally block restores
			// it even if a helper throws.
			ctx.save();
			ctx.setLineWidth(1.0 / bv.getScale());
			ctx.setStrokeStyle("rgba(0,0,0,0.5)");
			ctx.setDashPattern(null, 0);
			
			// A cross-hair line is drawn only while the pointer is inside the graph's extent on
			// that axis, which assumes p1 holds the smaller coordinates.
			if (bv.getWorldY() >= p1.getY() && bv.getWorldY() <= p2.getY()) {
				ctx.beginPath();
				ctx.moveTo(p1.getX(), bv.getWorldY());
				ctx.lineTo(p2.getX(), bv.getWorldY());
				ctx.stroke();
			}
			
			if (bv.getWorldX() >= p1.getX() && bv.getWorldX() <= p2.getX()) {
				ctx.beginPath();
				ctx.moveTo(bv.getWorldX(), p1.getY());
				ctx.lineTo(bv.getWorldX(), p2.getY());
				ctx.stroke();
			}
			
			this.currentXTrans = ExtraRangeHelper.getComponentTransformation(p1.getX(), p2.getX(), xAxis, xRange);
			this.currentXRange = xRange;
			// A range without a time zone is numeric, so interpolated x values are printed as
			// decimals.
			if (currentXRange.getTimeZoneId() == null) {
				this.currentDateFormat = null;
			} else {
				int p;
				// Year ticks use the date-only format; second, minute and hour ticks add
				// fractional seconds; day and any other unit use seconds precision.
				switch (currentXRange.getTickUnit()) {
				case 'y':
					p = 0;
					break;
				case 's':
				case 'm':
				case 'H':
					p = 2;
					break;
				case 'd':
				default:
					p = 1;
					break;
				}
				if (loc != null && (loc.equals("de") || loc.startsWith("de-"))) {
					this.currentDateFormat = DateTimeFormat.getFormat(DATE_FORMATS_DE[p]);
				} else {
					this.currentDateFormat = DateTimeFormat.getFormat(DATE_FORMATS_C[p]);
				}
			}
			
			// Every data set is visited once per ordinate with that ordinate's y transformation;
			// visitDataSet then keeps only the series aimed at this ordinate.
			for (int i = 0; i < graph.getOrdinates().length(); ++i) {
				JsAxis yAxis = graph.getOrdinates().get(i);
				currentOrdinateIndex = i;
				currentYTrans = ExtraRangeHelper.getComponentTransformation(p1.getY(), p2.getY(), yAxis, yRanges[i]);
				for (int j = 0; j < graph.getDataSets().length(); ++j) {
					JsDataSet ds = graph.getDataSets().get(j);
					this.visitDataSet(ds);
				}
			}
		} finally {
			// Resetting the per-graph fields keeps stale ranges, formats and ordinate indices from
			// leaking into a later visit.
			ctx.restore();
			this.currentOrdinateIndex = -1;
			this.currentXRange = null;
			this.currentDateFormat = null;
			this.defaultDateFormat = null;
			this.currentYTrans = null;
			this.currentXRange = null;
		}
	}

	@Override
	public void visitGridMetric(JsGridMetric gridMetric) {
		// Do nothing
	}

	/**
	 * Returns the base visitor this extension was registered with.
	 */
	@Override
	public JsExtensibleShapeVisitor getExtensibleVisitor() {
		return bv;
	}

	@Override
	public void visitTable(JsTable table) {
		// We can only hover over fragments yet
	}

	@Override
	public void visitCellBorder(JsCellBorder cellBorder) {
		// We can only hover over fragments yet
	}

	@Override
	public void visitRichtextCell(JsRichtextCell cell) {
		// We can only hover over fragments yet
	}

	@Override
	public void visitRichtextUrlCell(JsRichtextUrlCell cell) {
		// We can only hover over fragments yet
	}

	@Override
	public void visitDataUrlCell(JsDataUrlCell cell) {
		// We can only hover over fragments yet
	}

	@Override
	public void visitTimeKeyCell(JsTimeKeyCell cell) {
		// We can only hover over fragments yet
	}

	/**
	 * Each row template opens a coloured glyph and "(" that appendRawData closes: a bullet for
	 * exact hits, and box corners above and below the interpolated line for the two neighbouring
	 * points.
	 */
	public interface MyTemplates extends SafeHtmlTemplates {
		@Template("<span style=\"{2}\">&bull;</span> <b>x=</b>{0},<b>y=</b>{1}")
		SafeHtml xyValueWithDot(String x, String y, SafeStyles style);
		@Template("<span style=\"{0}\">&bull;</span> (")
		SafeHtml rawValueWithDot(SafeStyles style);
		@Template("<span style=\"{0}\">&boxdr;</span> (")
		SafeHtml rawValueWithBoxDR(SafeStyles style);
		@Template("<span style=\"{0}\">&boxur;</span> (")
		SafeHtml rawValueWithBoxUR(SafeStyles style);
	}
}
