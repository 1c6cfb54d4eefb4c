package org.evdevia.sketch.pdf.scientific;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.entities.geom.BoundingBox;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.helpers.StyledPointDrawHelper;
import org.evdevia.sketch.pdf.richtext.RichtextPdfRenderer;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.Comment;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.transform.DisplayRange;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.shapes.entities.Text;

/**
 * Visitor that draws scientific shapes on the drawing context of bv. The current* fields are state
 * handed to the grid metric visit from drawHorizontalGridLines.
 */
public class ScientificPdfRenderer implements ScientificShapeVisitor {
	private final AbstrEntitiesRenderer bv;
	protected int currentOrdinateIndex;

	protected DisplayRange currentRange;
	protected Point currentP1, currentP2, currentGridDelta;

	private AxisVisibility currentOtherAxisVisibility;
	protected BoundingBox currentBoundingBoxWithAxes;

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
				// Categories are spread evenly from x1 to x2, e.g. 3 categories, x1 10, width 200
				// give 10, 110, 210. A single category sits at x1, so there is no division by
				// zero.
				final var x = (count > 1) ? (x1 + n / (count - 1.0) * width) : x1;

				ctx.setStrokeStyle(gridStrokeStyle);
				ctx.moveTo(x, y1);
				ctx.lineTo(x, y2);
				ctx.stroke();
			}
		}
	}

	private void drawHorizontalGridLines(CategoryGraph categoryGraph, DisplayRange[] yRanges) throws IOException {
		final Point p1 = categoryGraph.getP1();
		final Point p2 = categoryGraph.getP2();
		final Point p3 = new Point(p2.getX(), p1.getY());
		final Point p4 = new Point(p1.getX(), p2.getY());

		List<Axis> ordinates = categoryGraph.getOrdinates();
		// This is reset to the bare plot area on every call, so earlier graphs do not leak into
		// it.
		currentBoundingBoxWithAxes = new BoundingBox(p1.getX(), p1.getY(), p2.getX(), p2.getY());
		for (int n = 0; n < ordinates.size(); ++n) {
			currentOrdinateIndex = n;
			currentRange = yRanges[n];
			currentOtherAxisVisibility = AxisVisibility.VISIBLE_MIN;
			final Axis yAxis = ordinates.get(n);

			// Every ordinate updates the current index and range, but only the first one draws
			// grid lines.
			if (n == 0) {
				if (yAxis.getGridMetric() != null) {
					// The grid delta spans the full plot width along the bottom edge, and
					// currentP1 to currentP2 is the left edge, so each grid line is swept across
					// the whole plot.
					currentGridDelta = new Point(p3.getX() - p1.getX(), p3.getY() - p1.getY());
					currentP1 = p1;
					currentP2 = p4;
					visit(yAxis.getGridMetric());
				}
			}
		}
	}

	private void drawAbscissa(CategoryGraph categoryGraph) throws Exception {
		var ctx = bv.getCtx();

		final var p1 = categoryGraph.getP1();
		final var p2 = categoryGraph.getP2();
		final var x1 = p1.getX();
		final var x2 = p2.getX();
		final var y = p1.getY();
		final var width = x2 - x1;

		final CategoryAxis abs = categoryGraph.getAbscissa();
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

			// The label is centred 10 units beyond the end of the tick.
			richtextRenderer.drawMe(x, y - 10 - tickLength);
		}
	}

	private void drawTimeRangePoint(Double x, Double y, GraphStyle grst, VisualTimeRange vtr) throws Exception {
		var ctx = bv.getCtx();
		final StrokeStyle strokeStyle = vtr.getStrokeStyle();
		final FillStyle fillStyle = vtr.getFillStyle();
		final PointSymbol symbol = vtr.getSymbol();
		final StrokeStyle symbolStrokeStyle = vtr.getSymbolStrokeStyle();
		final Double symbolSize = vtr.getSymbolSize();
		Point point = new Point(x, y);
		// The 40 unit sample line is drawn only for LINE and INTERPOLATE, centred on the symbol
		// position.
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
			// The helper gets half the symbol size, so a size 10 symbol is passed as 5.
			StyledPointDrawHelper.drawStyledPoint(ctx, point, symbol,
					symbolSize.doubleValue() * 0.5);
		}
	}

	private VisualTimeRange getTimeRange(CategoryDataSet cds, Double value) {
		final List<VisualTimeRange> timeRanges = cds.getTimeRanges();
		// The value is scaled by 1/1000 before comparison. Ranges are half open and the first
		// match wins, e.g. 5000 gives 5.0, which matches [5, 10) but not [0, 5). With no match the
		// default range is used.
		final Double d = value / 1000.0;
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
	 * The widest symbol over the default and all time ranges sets the width of the legend symbol
	 * column. With no data sets it is 0.
	 */
	private double getMaxLegendPointWidth(CategoryGraph graph) {
		double DEFAULT_POINT_WIDTH = 0;
		double ret = DEFAULT_POINT_WIDTH;
		final List<CategoryDataSet> dataSets = graph.getDataSets();
		for (CategoryDataSet cds : dataSets) {
			final VisualTimeRange defaultTimeRange = cds.getDefaultTimeRange();
			final Double defaultSymbolSize = defaultTimeRange.getSymbolSize();
			ret = Math.max(ret, defaultSymbolSize.doubleValue());
			final List<VisualTimeRange> timeRanges = cds.getTimeRanges();
			for (VisualTimeRange vtr : timeRanges) {
				final Double symbolSize = vtr.getSymbolSize();
				ret = Math.max(ret, symbolSize.doubleValue());
			}
		}
		return ret;
	}

	private void drawLegend(CategoryGraph cg) throws Exception {
		var ctx = bv.getCtx();

		Point p1 = cg.getLegendP1();
		Point p2 = cg.getLegendP2();
		boolean omitDataSet = cg.getLegendOmitDataSet() != null ? cg.getLegendOmitDataSet() : false;
		boolean shortTimeRanges = cg.getLegendShortTimeRanges() != null ? cg.getLegendShortTimeRanges() : false;
		// Entries start 5 units inside the left and upper legend edges, and y decreases as entries
		// stack.
		Double x = p1.getX() + 5.0;
		Double y0 = p2.getY() - 5.0;
		Double y = y0;
		Double right = p2.getX();
		Text lh=cg.getLegendHeader();
		Font font = lh.getFont();
		Double fontSize = lh.getFontSize();
		Double lineSkip = lh.getLineSkip();

		if (lh != null) {
			try {
				// The point is only set while rendering and is cleared in finally, so the header
				// keeps no legend position.
				lh.setPoint(new Point(x, y));
				lh.accept(bv);
			} finally {
				lh.setPoint(null);
			}
		}

		// This relies on the header being the shape most recently rendered by bv.
		y -= bv.getLastRenderedShapeHeight();

		Double controlDist = 15.0;
		Double pointWidth = getMaxLegendPointWidth(cg);
		Double pointHeight = 50.0;

		List<CategoryDataSet> dataSets = cg.getDataSets();

		for (int n = 0; n < dataSets.size(); ++n) {
			CategoryDataSet cds = dataSets.get(n);
			final VisualTimeRange defaultTimeRange = cds.getDefaultTimeRange();
			final List<VisualTimeRange> timeRanges = cds.getTimeRanges();
			final var grst = cds.getGraphStyle();
			final boolean needsCp = grst == GraphStyle.POINT || grst == GraphStyle.INTERPOLATE;
			double controlHeight = 0;

			if (defaultTimeRange != null) {
				final Double symbolSize = defaultTimeRange.getSymbolSize();
				// Control height is the symbol size for POINT and INTERPOLATE, otherwise 20,
				// capped at pointHeight - 20 = 30, e.g. size 40 gives 30.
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
				richtextRenderer.setLineBreakWidth(
						Math.max(50.0, right - x - pointHeight - controlDist));
				label.accept(richtextRenderer);
				BoundingBox bb = richtextRenderer.calcBoundingBox(new Point(0.0, 0.0));
				double labelHeight = Math.abs(bb.getLly() - bb.getUry());
				// An infinite height from the bounding box counts as no height.
				if (Double.isInfinite(labelHeight))
					labelHeight = 0;
				final double entryHeight = Math.max(labelHeight, controlHeight);

				// Each entry takes a 5 unit gap plus its height, with the symbol and text centred
				// vertically, e.g. entry height 20 from y 100 centres at 85 and ends at 75.
				y -= 5.0;
				y -= entryHeight / 2.0;

				if (defaultTimeRange != null)
					drawTimeRangePoint(x + pointWidth / 2.0, y, grst, defaultTimeRange);

				richtextRenderer.drawMe(x + pointWidth + controlDist, y);

				y -= entryHeight / 2.0;
			}

			final Double mindt = ConstraintHelper.getMinByConstraint(cds.getMin(), cds);
			final Double maxdt = ConstraintHelper.getMaxByConstraint(cds.getMax(), cds);

			for (VisualTimeRange vtr : timeRanges) {
				final Double mint = vtr.getFrom();
				final Double maxt = vtr.getTo();
				
				// Ranges lying wholly outside the data set's constrained min and max are left out.
				// A null bound excludes nothing.
				if ((mindt != null && maxt != null && maxt < mindt) || (maxdt != null && mint != null && mint > maxdt))
					continue;
				TimeZone timeZone = vtr.getTimeZone();
				// Ranges without their own time zone use the renderer's default.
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
	public void visit(VisualTimeRange viualTimeRange) {
	}

	private static double calculateWidth(Box box) {
		return Math.abs(box.getX1() - box.getX2());
	}

	private static Point calculateTextPoint(Alignment alignment, Box box) {
		// Y1 is treated as the bottom and Y2 as the top of the box when choosing the anchor.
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

	private static String getCommentContent(IShapeDataCache cache, Comment c) throws IOException {
		// Content is cached under the URL string, so each URL is fetched at most once per cache.
		String ret = (String) cache.getData(c.getUrl().toString());
		if (ret != null)
			return ret;

		InputStream data = cache.openUrlForShapeAndProp(c, "url", c.getUrl().toString());
		ret = IOUtils.toString(data, StandardCharsets.UTF_8);
		cache.setData(c.getUrl().toString(), ret);
		return ret;
	}

	private Point getOffset(Comment o) {
		final var ct = AbstrEntitiesRenderer.getShapeConstraint(o);
		if (ct != null) {
			// The offset comes from the constraint's first reference point. Unconstrained comments
			// are not moved.
			return bv.convertPointBasedOnPotentialShapeConstraint(bv, o, ct.getConstraint().getRefPoints().get(0), false);
		} else {
			return new Point(0.0, 0.0);
		}
	}

	@Override
	public void visit(Comment o) throws Exception {
		var ctx = bv.getCtx();
		// The translation below stays local to this comment because restore runs in finally.
		ctx.save();
		try {
			Point p = getOffset(o);
			// This is a pure translation by the offset.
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
			// The wrap width is the text box width, whatever the order of X1 and X2.
			renderer.setLineBreakWidth(calculateWidth(o.getTextBox()));
			new SimpleText(content).accept(renderer);

			renderer.drawMe(calculateTextPoint(o.getAlignment(), o.getTextBox()));
		} finally {
			ctx.restore();
		}
	}

}
