/*
 * Drawing operations that page rendering issues to an output. A path is built with moveTo, lineTo,
 * curveTo, addRectangle or closePath and then ended by stroke, fill, fillAndStroke or clip under a
 * fill rule. Text is set between beginText and endText, with a font and position. Graphics state,
 * namely colors, line styles and transforms, is scoped by save and restore. Being Closeable, a
 * context is closed when its page is done.
 */
package org.evdevia.sketch.pdf.entities;

import java.io.Closeable;
import java.io.IOException;

import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.service.IFontMetrics;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;

public interface IPdfRenderContext extends Closeable {
	public void lineTo(double x1, double y1) throws IOException;

	public void moveTo(double x1, double y1) throws IOException;

	public void curveTo(double x1, double y1, double x2, double y2, double x3, double y3) throws IOException;

	public void addRectangle(double x1, double y1, double w, double h) throws IOException;

	public void drawLine(double x1, double y1, double x2, double y2) throws IOException;

	public void closePath() throws IOException;

	public void stroke() throws IOException;

	public void fill(FillAlgorithm fillAlgorithm) throws IOException;

	public void fillAndStroke(FillAlgorithm fillAlgorithm) throws IOException;

	public void clip(FillAlgorithm fillAlgorithm) throws IOException;

	/**
	 * Text calls such as setFont, setTextPosition and drawString belong between this and endText.
	 */
	public void beginText() throws IOException;

	public IFontMetrics getFontMetrics(Font font);

	public void setFont(Font font, double fontSize) throws IOException;

	public void setTextPosition(double x1, double y1) throws IOException;

	public void moveTextPosition(double x1, double y1) throws IOException;

	public void drawString(String newString) throws IOException;

	public void endText() throws IOException;

	public void drawImage(String cacheKey, String imageName, double x1, double y1, double width, double height, boolean optional)
			throws IOException;

	/**
	 * Pairs with restore, so changes to colors, line styles or the transform made between the two
	 * are undone afterwards.
	 */
	public void save() throws IOException;

	public void restore() throws IOException;

	public void setStrokingColor(RGBAColor color) throws IOException;

	public void setNonStrokingColor(RGBAColor color) throws IOException;

	public void setLineJoin(LineJoinStyle joinStyle) throws IOException;

	public void setLineCap(LineCapStyle capStyle) throws IOException;

	public void setMiterLimit(double miterLimit) throws IOException;

	public void setDashPattern(LineDashStyle lineStyle, double dashWidth) throws IOException;

	public void setLineWidth(double lineWidth) throws IOException;

	public void setStrokeStyle(StrokeStyle strokeStyle) throws IOException;

	/**
	 * The six values form an affine matrix in the order used by the PDF cm operator.
	 */
	public void concatenate2CTM(double a, double b, double c, double d, double tx, double ty) throws IOException;

	public void translateAndRotate(double tx, double ty, double angle) throws IOException;
}
