/*
 * Holds the content, grid span and text layout of one table cell for concrete subclasses, which
 * fix the content type. A cell starts with the field-initializer defaults. It changes only through
 * its setters, which store each value as given. The protected copy constructor copies every field
 * after the superclass state, so a subclass copy constructor calls it first and then copies its
 * own fields. equals and hashCode cover every field plus the superclass state, so two cells that
 * differ in a single style value are unequal.
 */
package org.evdevia.sketch.scientific.base;

import java.util.Objects;

import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineWrap;

/**
 * A cell of a table: its content of type T, its span over the table grid, and the layout and text
 * style of its content. A new cell spans one column and one row and writes 10pt Arial.
 */
public abstract class AbstrTableCell<T> extends AbstrScientificShape {

	private static final long serialVersionUID = 5404931233453620853L;

	private T content;
	/**
	 * Spans start at one, so a new cell covers a single grid position; the setters store any int
	 * with no range check.
	 */
	private int colspan = 1;
	private int rowspan = 1;
	/**
	 * Alignment, line wrap and both colors start null and stay null until their setters are
	 * called.
	 */
	private Alignment alignment;
	private double angle;
	private Font font = Font.ARIAL;
	private double fontSize = 10;
	/**
	 * The line skip starts at 1, while the angle and the four paddings start at 0.
	 */
	private double lineSkip = 1;
	private LineWrap lineWrap;
	private double paddingLeft, paddingRight, paddingTop, paddingBottom;
	private RGBAColor backgroundColor;
	private RGBAColor textColor;

	public AbstrTableCell() {
	}

	public AbstrTableCell(String id) {
		super(id);
	}

	/**
	 * The content and colors are shared with the other cell; subclasses copy mutable content.
	 */
	protected AbstrTableCell(AbstrTableCell<T> other) {
		super(other);
		this.content = other.content;
		this.colspan = other.colspan;
		this.rowspan = other.rowspan;
		this.alignment = other.alignment;
		this.angle = other.angle;
		this.font = other.font;
		this.fontSize = other.fontSize;
		this.lineSkip = other.lineSkip;
		this.lineWrap = other.lineWrap;
		this.paddingLeft = other.paddingLeft;
		this.paddingRight = other.paddingRight;
		this.paddingTop = other.paddingTop;
		this.paddingBottom = other.paddingBottom;
		this.backgroundColor = other.backgroundColor;
		this.textColor = other.textColor;
	}

	public T getContent() {
		return content;
	}

	public void setContent(T content) {
		this.content = content;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public void setAlignment(Alignment alignment) {
		this.alignment = alignment;
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public double getFontSize() {
		return fontSize;
	}

	public void setFontSize(double fontSize) {
		this.fontSize = fontSize;
	}

	public double getLineSkip() {
		return lineSkip;
	}

	public void setLineSkip(double lineSkip) {
		this.lineSkip = lineSkip;
	}

	public LineWrap getLineWrap() {
		return lineWrap;
	}

	public void setLineWrap(LineWrap lineWrap) {
		this.lineWrap = lineWrap;
	}

	public double getPaddingLeft() {
		return paddingLeft;
	}

	public void setPaddingLeft(double paddingLeft) {
		this.paddingLeft = paddingLeft;
	}

	public double getPaddingRight() {
		return paddingRight;
	}

	public void setPaddingRight(double paddingRight) {
		this.paddingRight = paddingRight;
	}

	public double getPaddingTop() {
		return paddingTop;
	}

	public void setPaddingTop(double paddingTop) {
		this.paddingTop = paddingTop;
	}

	public double getPaddingBottom() {
		return paddingBottom;
	}

	public void setPaddingBottom(double paddingBottom) {
		this.paddingBottom = paddingBottom;
	}

	public RGBAColor getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(RGBAColor backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public RGBAColor getTextColor() {
		return textColor;
	}

	public void setTextColor(RGBAColor textColor) {
		this.textColor = textColor;
	}

	@Override
	public int hashCode() {
		// Doubles are hashed boxed. Double.hashCode uses the same bits that Double.compare tests,
		// so cells that pass equals get equal hashes. super.hashCode folds in whatever the
		// superclass hashes.
		return Objects.hash(super.hashCode(), content, colspan, rowspan, alignment, angle, font, fontSize, lineSkip, lineWrap,
				paddingLeft, paddingRight, paddingTop, paddingBottom, backgroundColor, textColor);
	}

	/**
	 * Doubles are compared through their boxed equals, i.e. by their bits.
	 */
	@Override
	public boolean equals(Object obj) {
		// The same-instance shortcut skips every field comparison.
		if (this == obj)
			return true;
		// The cast below is reached only after super.equals accepted obj, so any null or class
		// test is left to the superclass.
		if (!super.equals(obj))
			return false;
		AbstrTableCell<?> other = (AbstrTableCell<?>) obj;
		// Alignment, font and line wrap are compared by identity. Double.compare tells 0.0 from
		// -0.0, so an angle of 0.0 against one of -0.0 makes the cells unequal, while two NaN font
		// sizes count as equal.
		return Objects.equals(content, other.content) && colspan == other.colspan && rowspan == other.rowspan
				&& alignment == other.alignment && Double.compare(angle, other.angle) == 0 && font == other.font
				&& Double.compare(fontSize, other.fontSize) == 0 && Double.compare(lineSkip, other.lineSkip) == 0
				&& lineWrap == other.lineWrap && Double.compare(paddingLeft, other.paddingLeft) == 0
				&& Double.compare(paddingRight, other.paddingRight) == 0 && Double.compare(paddingTop, other.paddingTop) == 0
				&& Double.compare(paddingBottom, other.paddingBottom) == 0 && Objects.equals(backgroundColor, other.backgroundColor)
				&& Objects.equals(textColor, other.textColor);
	}
}
