package org.evdevia.sketch.gwt.entities.canvas.context;

import com.google.gwt.canvas.dom.client.Context2d;
import com.google.gwt.dom.client.ImageElement;

/**
 * The 2D drawing calls of an HTML5 canvas, plus dash patterns. All shape drawing goes through this
 * interface.
 */
public interface IDashCanvasContext {
	Context2d getNativeContext();

	void save();

	void restore();

	void beginPath();

	void closePath();

	void stroke();

	void fill();

	void clip();

	void moveTo(double x, double y);

	void lineTo(double x, double y);

	void bezierCurveTo(double cp1x, double cp1y, double cp2x, double cp2y, double x, double y);

	void arc(double x, double y, double radius, double startAngle, double endAngle, boolean anticlockwise);

	void rect(double x, double y, double w, double h);

	void fillRect(double x, double y, double w, double h);

	void strokeRect(double x, double y, double w, double h);

	void clearRect(double x, double y, double w, double h);

	void translate(double x, double y);

	void rotate(double angle);

	void transform(double m11, double m12, double m21, double m22, double dx, double dy);

	void setFillStyle(String cssColor);

	void setStrokeStyle(String cssColor);

	void setLineWidth(double width);

	void setLineCap(String lineCap);

	void setLineJoin(String lineJoin);

	void setMiterLimit(double miterLimit);

	void setGlobalAlpha(double alpha);

	void setFont(String font);

	void setTextAlign(String align);

	void setTextBaseline(String baseline);

	void fillText(String text, double x, double y, double maxWidth);

	void drawImage(ImageElement image, double x, double y, double w, double h);

	/**
	 * Sets the dash pattern for the following strokes: the lengths of dashes and gaps in turn, each
	 * multiplied by scale. A null pattern draws solid lines.
	 */
	void setDashPattern(double[] pattern, double scale);
}
