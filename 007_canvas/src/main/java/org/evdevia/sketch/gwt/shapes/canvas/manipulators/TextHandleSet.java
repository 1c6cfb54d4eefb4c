/*
 * Holds the anchor handle for a text shape together with its content and formatting values;
 * createText in VisibleShapeFactoryExtension reads the first handle's point and each of these
 * fields. The no-argument constructor supplies content "Text", font "Arial", alignment
 * "bottom-left", size 12.0, line skip 1.0 and angle 0.0. accept hands the set to the
 * visibleShapesVisitor extension.
 */
package org.evdevia.sketch.gwt.shapes.canvas.manipulators;

import org.evdevia.sketch.gwt.entities.canvas.manipulators.SinglePointHandleSet;
import org.evdevia.sketch.gwt.entities.canvas.manipulators.visitors.IExtensiblePointHandleSetVisitor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.shapes.canvas.manipulators.visitors.IShapeHandleSetVisitor;

/**
 * Container for {@link ShapeHandle}s to assemble a text.
 * 
 */
public class TextHandleSet extends SinglePointHandleSet {
	private JsAbstrTextEntity text;

	private String font;

	private String align;

	private double angle;

	private double lineSkip;

	private double fontSize;

	public TextHandleSet() {
		this(JsSimpleText.newInstance("Text"), "Arial", "bottom-left", 12.0, 1.0, 0.0);
	}

	/**
	 * The arguments run size, line skip, angle, which is not the field declaration order, so
	 * callers must pass fontSize before lineSkip and angle.
	 */
	public TextHandleSet(JsAbstrTextEntity text, String font, String align, double fontSize, double lineSkip,
			double angle) {
		this.text = text;
		this.font = font;
		this.align = align;
		this.fontSize = fontSize;
		this.lineSkip = lineSkip;
		this.angle = angle;
	}

	public JsAbstrTextEntity getText() {
		return text;
	}

	public void setText(JsAbstrTextEntity text) {
		this.text = text;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public double getLineSkip() {
		return lineSkip;
	}

	public void setLineSkip(double lineSkip) {
		this.lineSkip = lineSkip;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getAlign() {
		return align;
	}

	/**
	 * Routes to visitTextHandleSet on the visitor extension registered under
	 * "visibleShapesVisitor" rather than on the base visitor.
	 */
	@Override
	public void accept(IExtensiblePointHandleSetVisitor v) {
		((IShapeHandleSetVisitor) v.getExtension("visibleShapesVisitor")).visitTextHandleSet(this);
	}
}
