package org.evdevia.sketch.gwt.entities.canvas.visitors.impl;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.JsArray;

import java.util.Map;

import org.evdevia.sketch.gwt.entities.canvas.context.IDashCanvasContext;
import org.evdevia.sketch.gwt.entities.canvas.helpers.BoundingBox;
import org.evdevia.sketch.gwt.entities.canvas.helpers.TextMetric;
import org.evdevia.sketch.gwt.entities.containers.JsGroup;
import org.evdevia.sketch.gwt.entities.geom.JsPoint;
import org.evdevia.sketch.gwt.entities.geom.JsTransformationMatrix;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.visitors.AbstrJsExtensibleShapeVisitorSupport;
import org.evdevia.sketch.gwt.entities.voc.CtxDashes;

/**
 * Draws the shapes visited on a context that takes world coordinates; its extensions draw the
 * shapes of their families with the styles set up here.
 */
public class EntitiesDrawVisitor extends AbstrJsExtensibleShapeVisitorSupport {
	/**
	 * Dash patterns in units of the stroke style's dash length, as the server's PDF renderer
	 * draws them.
	 */
	private static final double[] DASHED_PATTERN = { 0.8, 0.2 };

	private static final double[] DOTTED_PATTERN = { 0.2, 0.2 };

	private static final double[] DASH_DOT_PATTERN = { 0.8, 0.2, 0.2, 0.2 };

	private static final double[] DASH_DOT_DOT_PATTERN = { 0.8, 0.2, 0.2, 0.2, 0.2, 0.2 };

	private IDashCanvasContext ctx;

	private double dashScale = 1.0;

	private double totalScale = 1.0;

	private String locale;

	private Map<String, TextMetric> textMetricCache;

	private BoundingBox outputBoundingBox;

	public void setCanvas(IDashCanvasContext ctx) {
		this.ctx = ctx;
	}

	public IDashCanvasContext getCtx() {
		return ctx;
	}

	public void setDashScale(double dashScale) {
		this.dashScale = dashScale;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	/**
	 * Where text layouts are kept by shape id for hit tests and boxes; null keeps none.
	 */
	public Map<String, TextMetric> getTextMetricCache() {
		return textMetricCache;
	}

	public void setTextMetricCache(Map<String, TextMetric> textMetricCache) {
		this.textMetricCache = textMetricCache;
	}

	/**
	 * Pixels per world unit on the output.
	 */
	public double getTotalScale() {
		return totalScale;
	}

	public void setTotalScale(double totalScale) {
		this.totalScale = totalScale;
	}

	/**
	 * The visible part of the world; null when everything is drawn.
	 */
	public BoundingBox getOutputBoundingBox() {
		return outputBoundingBox;
	}

	public void setOutputBoundingBox(BoundingBox outputBoundingBox) {
		this.outputBoundingBox = outputBoundingBox;
	}

	/**
	 * The corners of the visible part of the world, or null when everything is drawn.
	 */
	public JsArray<JsPoint> getOutputBounds() {
		if (outputBoundingBox == null)
			return null;
		final JsArray<JsPoint> ret = JavaScriptObject.createArray().cast();
		ret.push(JsPoint.newInstance(outputBoundingBox.getLlx(), outputBoundingBox.getLly()));
		ret.push(JsPoint.newInstance(outputBoundingBox.getUrx(), outputBoundingBox.getLly()));
		ret.push(JsPoint.newInstance(outputBoundingBox.getUrx(), outputBoundingBox.getUry()));
		ret.push(JsPoint.newInstance(outputBoundingBox.getLlx(), outputBoundingBox.getUry()));
		return ret;
	}

	public void processFillStyle(JsFillStyle fillStyle) {
		ctx.setFillStyle(fillStyle.getColor() == null ? "rgba(0,0,0,0)" : fillStyle.getColor().getCssColor());
	}

	public void processStrokeStyle(JsStrokeStyle strokeStyle) {
		ctx.setStrokeStyle(strokeStyle.getColor() == null ? "rgba(0,0,0,0)" : strokeStyle.getColor().getCssColor());
		ctx.setLineWidth(strokeStyle.getThickness());
		if (strokeStyle.getCapStyle() != null)
			ctx.setLineCap(strokeStyle.getCapStyle());
		if (strokeStyle.getJoinStyle() != null)
			ctx.setLineJoin(strokeStyle.getJoinStyle());
		if (strokeStyle.getMiterLimit() > 0)
			ctx.setMiterLimit(strokeStyle.getMiterLimit());
		ctx.setDashPattern(getDashPattern(strokeStyle.getDashStyle()), strokeStyle.getDashLength() * dashScale);
	}

	/**
	 * Sets the dash pattern of the dash style, its units the dash length.
	 */
	public static void setDashStyleToCanvasContext(IDashCanvasContext ctx, String dashStyle, double dashLength) {
		ctx.setDashPattern(getDashPattern(dashStyle), dashLength);
	}

	private static double[] getDashPattern(String dashStyle) {
		if (CtxDashes.DASHED.equals(dashStyle))
			return DASHED_PATTERN;
		if (CtxDashes.DOTTED.equals(dashStyle))
			return DOTTED_PATTERN;
		if (CtxDashes.DASH_DOT.equals(dashStyle))
			return DASH_DOT_PATTERN;
		if (CtxDashes.DASH_DOT_DOT.equals(dashStyle))
			return DASH_DOT_DOT_PATTERN;
		return null;
	}

	/**
	 * The members of a group are drawn in the group's coordinates.
	 */
	@Override
	public void processGroup(JsGroup jsGroup) {
		final JsTransformationMatrix m = jsGroup.getTransformationMatrix();
		ctx.save();
		try {
			if (m != null)
				ctx.transform(m.getMxx(), m.getMyx(), m.getMxy(), m.getMyy(), m.getDx(), m.getDy());
			super.processGroup(jsGroup);
		} finally {
			ctx.restore();
		}
	}
}
