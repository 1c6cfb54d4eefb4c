/*
 * Wraps a GWT Context2d behind the drawing interface and forwards each call unchanged, so shape
 * code draws without touching the native context. Only setDashPattern does more: it builds a new
 * JS array with every length multiplied by scale and hands it to the browser's setLineDash. A null
 * pattern sends an empty array, which draws solid lines. All drawing state lives in the wrapped
 * context, so save and restore also cover the dash pattern.
 */
package org.evdevia.sketch.gwt.entities.canvas.context;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.ImageElement;

/**
 * Passes every call on to a GWT {@link Context2d}; dash patterns go to the browser's line dash.
 */
public class DashCanvasContextImpl implements ICanvasContext {
	/**
	 * The one context every call lands on. getNativeContext hands it out for calls the interface
	 * lacks, and changes made there share this same state.
	 */
	private final Context2d ctx;

	/**
	 * ctx is stored as given and never replaced, so it must be the context of the canvas this
	 * wrapper is meant to draw on.
	 */
	public DashCanvasContextImpl(Context2d ctx) {
		this.ctx = ctx;
	}

	@Override
	public Context2d getNativeContext() {
		return ctx;
	}

	@Override
	public void save() {
		ctx.save();
	}

	@Override
	public void restore() {
		// Pops the state pushed by the matching save, including styles, transform and dash
		// pattern, so calls must come in pairs.
		ctx.restore();
	}

	@Override
	public void beginPath() {
		ctx.beginPath();
	}

	@Override
	public void closePath() {
		ctx.closePath();
	}

	@Override
	public void stroke() {
		// Strokes with the dash pattern last set by setDashPattern, which stays in effect until it
		// is set again or restored.
		ctx.stroke();
	}

	@Override
	public void fill() {
		ctx.fill();
	}

	@Override
	public void clip() {
		ctx.clip();
	}

	@Override
	public void moveTo(double x, double y) {
		ctx.moveTo(x, y);
	}

	@Override
	public void lineTo(double x, double y) {
		ctx.lineTo(x, y);
	}

	@Override
	public void bezierCurveTo(double cp1x, double cp1y, double cp2x, double cp2y, double x, double y) {
		ctx.bezierCurveTo(cp1x, cp1y, cp2x, cp2y, x, y);
	}

	@Override
	public void arc(double x, double y, double radius, double startAngle, double endAngle, boolean anticlockwise) {
		ctx.arc(x, y, radius, startAngle, endAngle, anticlockwise);
	}

	@Override
	public void rect(double x, double y, double w, double h) {
		ctx.rect(x, y, w, h);
	}

	@Override
	public void fillRect(double x, double y, double w, double h) {
		ctx.fillRect(x, y, w, h);
	}

	@Override
	public void strokeRect(double x, double y, double w, double h) {
		ctx.strokeRect(x, y, w, h);
	}

	@Override
	public void clearRect(double x, double y, double w, double h) {
		ctx.clearRect(x, y, w, h);
	}

	@Override
	public void translate(double x, double y) {
		ctx.translate(x, y);
	}

	@Override
	public void rotate(double angle) {
		ctx.rotate(angle);
	}

	/**
	 * The matrix is multiplied onto the current transform rather than replacing it, so it adds to
	 * any earlier translate or rotate.
	 */
	@Override
	public void transform(double m11, double m12, double m21, double m22, double dx, double dy) {
		ctx.transform(m11, m12, m21, m22, dx, dy);
	}

	@Override
	public void setFillStyle(String cssColor) {
		ctx.setFillStyle(cssColor);
	}

	@Override
	public void setStrokeStyle(String cssColor) {
		ctx.setStrokeStyle(cssColor);
	}

	@Override
	public void setLineWidth(double width) {
		ctx.setLineWidth(width);
	}

	@Override
	public void setLineCap(String lineCap) {
		ctx.setLineCap(lineCap);
	}

	@Override
	public void setLineJoin(String lineJoin) {
		ctx.setLineJoin(lineJoin);
	}

	@Override
	public void setMiterLimit(double miterLimit) {
		ctx.setMiterLimit(miterLimit);
	}

	@Override
	public void setGlobalAlpha(double alpha) {
		ctx.setGlobalAlpha(alpha);
	}

	@Override
	public void setFont(String font) {
		ctx.setFont(font);
	}

	@Override
	public void setTextAlign(String align) {
		ctx.setTextAlign(align);
	}

	@Override
	public void setTextBaseline(String baseline) {
		ctx.setTextBaseline(baseline);
	}

	/**
	 * The browser shrinks the text horizontally when it would be wider than maxWidth.
	 */
	@Override
	public void fillText(String text, double x, double y, double maxWidth) {
		ctx.fillText(text, x, y, maxWidth);
	}

	@Override
	public void drawImage(ImageElement image, double x, double y, double w, double h) {
		ctx.drawImage(image, x, y, w, h);
	}

	@Override
	public void setDashPattern(double[] pattern, double scale) {
		// Example: pattern {4, 2} with scale 1.5 becomes the dash list [6, 3], six units drawn and
		// three left out.
		setLineDash(ctx, pattern, scale);
	}

	/**
	 * A Java double[] is a plain JS array in compiled code.
	 */
	private static native void setLineDash(Context2d ctx, double[] pattern, double scale) /*-{
		var dash = [];
		if (pattern != null) {
			for (var i = 0; i < pattern.length; ++i)
				dash.push(pattern[i] * scale);
		}
		ctx.setLineDash(dash);
	}-*/;
}
