/*
 * Plain holder with one getter and setter per field and no logic of its own; whatever fills it
 * decides every value. The setters check nothing, so spans, nulls and flags are stored as given.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

/**
 * A rectangle of table cells with the style they share: a property is null where the cells
 * differ. The borders are those around and inside the rectangle, each with a flag whether it is
 * the same all along.
 */
public class TableSelection {
	/**
	 * Top row of the rectangle, with rowSpan rows counted from there; colFrom and colSpan do the
	 * same for columns.
	 */
	private int rowFrom;

	private int rowSpan;

	private int colFrom;

	private int colSpan;

	/**
	 * Alignment and font are null where the selected cells differ.
	 */
	private String alignment;

	private String font;

	/**
	 * The numbers are boxed Doubles because a primitive double could not hold null for cells that
	 * differ.
	 */
	private Double angle;

	private Double fontSize;

	private Double lineSkip;

	private Double paddingTop;

	private Double paddingBottom;

	private Double paddingLeft;

	private Double paddingRight;

	/**
	 * Held by reference, so a change made through the returned JsColor also shows in whatever else
	 * refers to that object.
	 */
	private JsColor backgroundColor;

	private JsColor textColor;

	/**
	 * Read together with hasTopBorder; the style alone does not reveal the flag. The other three
	 * outer borders follow the same pattern.
	 */
	private JsStrokeStyle topBorder;

	/**
	 * Booleans default to false, so a new selection reports every border flag false until it is
	 * set.
	 */
	private boolean hasTopBorder;

	private JsStrokeStyle bottomBorder;

	private boolean hasBottomBorder;

	private JsStrokeStyle leftBorder;

	private boolean hasLeftBorder;

	private JsStrokeStyle rightBorder;

	private boolean hasRightBorder;

	/**
	 * Borders inside the rectangle, between neighbouring cells; vertical ones separate columns,
	 * horizontal ones separate rows.
	 */
	private JsStrokeStyle verticalInnerBorder;

	private boolean hasVerticalInnerBorder;

	private JsStrokeStyle horizontalInnerBorder;

	private boolean hasHorizontalInnerBorder;

	/**
	 * Accessors return exactly what was stored, with no copying or defaults.
	 */
	public int getRowFrom() {
		return rowFrom;
	}

	public void setRowFrom(int rowFrom) {
		this.rowFrom = rowFrom;
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		this.rowSpan = rowSpan;
	}

	public int getColFrom() {
		return colFrom;
	}

	public void setColFrom(int colFrom) {
		this.colFrom = colFrom;
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		this.colSpan = colSpan;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public Double getAngle() {
		return angle;
	}

	public void setAngle(Double angle) {
		this.angle = angle;
	}

	public Double getFontSize() {
		return fontSize;
	}

	public void setFontSize(Double fontSize) {
		this.fontSize = fontSize;
	}

	public Double getLineSkip() {
		return lineSkip;
	}

	public void setLineSkip(Double lineSkip) {
		this.lineSkip = lineSkip;
	}

	public Double getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(Double paddingTop) {
		this.paddingTop = paddingTop;
	}

	public Double getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(Double paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public Double getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(Double paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public Double getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(Double paddingRight) {
		this.paddingRight = paddingRight;
	}

	public JsColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(JsColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public JsColor getTextColor() {
		return textColor;
	}

	public void setTextColor(JsColor textColor) {
		this.textColor = textColor;
	}

	public JsStrokeStyle getTopBorder() {
		return topBorder;
	}

	public void setTopBorder(JsStrokeStyle topBorder) {
		this.topBorder = topBorder;
	}

	/**
	 * Boolean accessors are named has…, not is…, so bean tools that look for is or get will not
	 * find them.
	 */
	public boolean hasTopBorder() {
		return hasTopBorder;
	}

	public void setHasTopBorder(boolean hasTopBorder) {
		this.hasTopBorder = hasTopBorder;
	}

	public JsStrokeStyle getBottomBorder() {
		return bottomBorder;
	}

	public void setBottomBorder(JsStrokeStyle bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public boolean hasBottomBorder() {
		return hasBottomBorder;
	}

	public void setHasBottomBorder(boolean hasBottomBorder) {
		this.hasBottomBorder = hasBottomBorder;
	}

	public JsStrokeStyle getLeftBorder() {
		return leftBorder;
	}

	public void setLeftBorder(JsStrokeStyle leftBorder) {
		this.leftBorder = leftBorder;
	}

	public boolean hasLeftBorder() {
		return hasLeftBorder;
	}

	public void setHasLeftBorder(boolean hasLeftBorder) {
		this.hasLeftBorder = hasLeftBorder;
	}

	public JsStrokeStyle getRightBorder() {
		return rightBorder;
	}

	public void setRightBorder(JsStrokeStyle rightBorder) {
		this.rightBorder = rightBorder;
	}

	public boolean hasRightBorder() {
		return hasRightBorder;
	}

	public void setHasRightBorder(boolean hasRightBorder) {
		this.hasRightBorder = hasRightBorder;
	}

	public JsStrokeStyle getVerticalInnerBorder() {
		return verticalInnerBorder;
	}

	public void setVerticalInnerBorder(JsStrokeStyle verticalInnerBorder) {
		this.verticalInnerBorder = verticalInnerBorder;
	}

	public boolean hasVerticalInnerBorder() {
		return hasVerticalInnerBorder;
	}

	public void setHasVerticalInnerBorder(boolean hasVerticalInnerBorder) {
		this.hasVerticalInnerBorder = hasVerticalInnerBorder;
	}

	public JsStrokeStyle getHorizontalInnerBorder() {
		return horizontalInnerBorder;
	}

	public void setHorizontalInnerBorder(JsStrokeStyle horizontalInnerBorder) {
		this.horizontalInnerBorder = horizontalInnerBorder;
	}

	public boolean hasHorizontalInnerBorder() {
		return hasHorizontalInnerBorder;
	}

	public void setHasHorizontalInnerBorder(boolean hasHorizontalInnerBorder) {
		this.hasHorizontalInnerBorder = hasHorizontalInnerBorder;
	}
}
