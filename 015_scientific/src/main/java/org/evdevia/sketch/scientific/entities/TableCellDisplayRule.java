/*
 * A display rule with four optional overrides: background color, text color, font and font size.
 * The copy constructor shares all four values, and clone returns that copy with no further check.
 * equals compares font by identity and the other three with Objects.equals, after super.equals.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * Restyles a table cell whose value has the result property of the key; a null value keeps the
 * cell's.
 */
public class TableCellDisplayRule extends AbstrDisplayRule {

	private static final long serialVersionUID = 3913458317001446520L;

	private RGBAColor backgroundColor;
	private RGBAColor textColor;
	private Font font;
	/**
	 * A Double, so 0.0 is a real size and stays distinct from null.
	 */
	private Double fontSize;

	public TableCellDisplayRule() {
	}

	public TableCellDisplayRule(TableCellDisplayRule other) {
		// All four values are shared by reference with the source rule.
		super(other);
		this.backgroundColor = other.backgroundColor;
		this.textColor = other.textColor;
		this.font = other.font;
		this.fontSize = other.fontSize;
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

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Double getFontSize() {
		return fontSize;
	}

	public void setFontSize(Double fontSize) {
		this.fontSize = fontSize;
	}

	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Unlike the shape classes here, clone returns the copy directly and does not call
		// checkForEqualClone.
		return new TableCellDisplayRule(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.TABLECELL_DISPLAY_RULE;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), backgroundColor, textColor, font, fontSize);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes obj is a TableCellDisplayRule once super.equals has returned true.
		TableCellDisplayRule other = (TableCellDisplayRule) obj;
		return Objects.equals(backgroundColor, other.backgroundColor) && Objects.equals(textColor, other.textColor) && font == other.font
				&& Objects.equals(fontSize, other.fontSize);
	}
}
