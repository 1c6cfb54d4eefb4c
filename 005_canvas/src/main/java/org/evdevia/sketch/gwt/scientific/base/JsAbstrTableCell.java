package org.evdevia.sketch.gwt.scientific.base;

import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.scientific.entities.JsCellBorder;

/**
 * Base overlay of the table cells: spans, style and paddings. The text colour is kept under
 * color, as the server names it.
 */
public class JsAbstrTableCell extends JsAbstrScientificShape {
	protected JsAbstrTableCell() {
	}

	/**
	 * A cell of the given type with the style all cells share; the caller adds its content.
	 */
	protected static native <T extends JsAbstrTableCell> T newCell(String shapeType, String id, int colSpan, int rowSpan,
			JsColor backgroundColor, JsColor textColor, String alignment, double angle, String font, double fontSize,
			double lineSkip, double paddingTop, double paddingRight, double paddingBottom, double paddingLeft) /*-{
		return {
			shapeType : shapeType,
			id : id,
			colspan : colSpan,
			rowspan : rowSpan,
			backgroundColor : backgroundColor,
			color : textColor,
			alignment : alignment,
			angle : angle,
			font : font,
			fontSize : fontSize,
			lineSkip : lineSkip,
			paddingTop : paddingTop,
			paddingRight : paddingRight,
			paddingBottom : paddingBottom,
			paddingLeft : paddingLeft
		};
	}-*/;

	public final native int getColSpan() /*-{
		return this.colspan;
	}-*/;

	public final native int getRowSpan() /*-{
		return this.rowspan;
	}-*/;

	public final native JsColor getBackgroundColor() /*-{
		return this.backgroundColor == null ? null : this.backgroundColor;
	}-*/;

	public final native JsColor getTextColor() /*-{
		return this.color == null ? null : this.color;
	}-*/;

	public final native void setTextColor(JsColor color) /*-{
		this.color = color;
	}-*/;

	/**
	 * Vertical and horizontal alignment, e.g. "center-left".
	 */
	public final native String getAlignment() /*-{
		return this.alignment;
	}-*/;

	public final native double getAngle() /*-{
		return this.angle;
	}-*/;

	public final native String getFont() /*-{
		return this.font;
	}-*/;

	public final native double getFontSize() /*-{
		return this.fontSize;
	}-*/;

	public final native double getLineSkip() /*-{
		return this.lineSkip;
	}-*/;

	public final native double getPaddingTop() /*-{
		return this.paddingTop;
	}-*/;

	public final native double getPaddingRight() /*-{
		return this.paddingRight;
	}-*/;

	public final native double getPaddingBottom() /*-{
		return this.paddingBottom;
	}-*/;

	public final native double getPaddingLeft() /*-{
		return this.paddingLeft;
	}-*/;

	/**
	 * The border between the repetitions of a time key or data cell; null for text cells.
	 */
	public final native JsCellBorder getInnerBorder() /*-{
		return this.innerBorder == null ? null : this.innerBorder;
	}-*/;
}
