package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;

/**
 * Table cell showing the timestamp of its table row, in the time zone that is its content.
 */
public class JsTimeKeyCell extends JsAbstrTableCell {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.TimeKeyTableCell";

	protected JsTimeKeyCell() {
	}

	public static JsTimeKeyCell getInstance(String id, int colSpan, int rowSpan, JsColor backgroundColor, JsColor textColor,
			String alignment, double angle, String font, double fontSize, double lineSkip, double paddingTop, double paddingRight,
			double paddingBottom, double paddingLeft, String content, JsCellBorder innerBorder, int precision) {
		final JsTimeKeyCell cell = newCell(SHAPE_TYPE, id, colSpan, rowSpan, backgroundColor, textColor, alignment, angle, font,
				fontSize, lineSkip, paddingTop, paddingRight, paddingBottom, paddingLeft);
		cell.init(content, innerBorder, precision);
		return cell;
	}

	private final native void init(String content, JsCellBorder innerBorder, int precision) /*-{
		this.content = content;
		this.innerBorder = innerBorder;
		this.precision = precision;
	}-*/;

	/**
	 * The time zone id.
	 */
	public final native String getContent() /*-{
		return this.content == null ? null : this.content;
	}-*/;

	/**
	 * The date and time parts shown, 0 to 6.
	 */
	public final native int getPrecision() /*-{
		return this.precision;
	}-*/;
}
