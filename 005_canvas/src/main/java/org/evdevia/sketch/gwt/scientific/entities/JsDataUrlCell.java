package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.gwt.extras.base.UrlHelper;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.entities.data.JsTimeKeyedRichtextSet;

/**
 * Table cell showing, in each repetition of its table row, the rich text its URL (the content)
 * answers for the timestamp of that row. A "primary" cell's timestamps make the rows; min and max
 * bound the time range, NaN for none.
 */
public class JsDataUrlCell extends JsAbstrTableCell {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.DataUrlTableCell";

	protected JsDataUrlCell() {
	}

	public static JsDataUrlCell getInstance(String id, int colSpan, int rowSpan, JsColor backgroundColor, JsColor textColor,
			String alignment, double angle, String font, double fontSize, double lineSkip, double paddingTop, double paddingRight,
			double paddingBottom, double paddingLeft, String content, double min, double max, String timezone, JsCellBorder innerBorder,
			String disposition) {
		final JsDataUrlCell cell = newCell(SHAPE_TYPE, id, colSpan, rowSpan, backgroundColor, textColor, alignment, angle, font,
				fontSize, lineSkip, paddingTop, paddingRight, paddingBottom, paddingLeft);
		cell.init(content, min, max, timezone, innerBorder, disposition);
		return cell;
	}

	private final native void init(String content, double min, double max, String timezone, JsCellBorder innerBorder,
			String disposition) /*-{
		this.content = content;
		this.min = min;
		this.max = max;
		this.timezone = timezone;
		this.innerBorder = innerBorder;
		this.disposition = disposition;
	}-*/;

	/**
	 * The URL of the data.
	 */
	public final native String getContent() /*-{
		return this.content == null ? null : this.content;
	}-*/;

	public final native double getMin() /*-{
		return this.min == null ? NaN : this.min;
	}-*/;

	public final native double getMax() /*-{
		return this.max == null ? NaN : this.max;
	}-*/;

	public final boolean hasMin() {
		return !Double.isNaN(getMin());
	}

	public final boolean hasMax() {
		return !Double.isNaN(getMax());
	}

	public final native String getTimezone() /*-{
		return this.timezone == null ? null : this.timezone;
	}-*/;

	/**
	 * "primary" or "secondary".
	 */
	public final native String getDisposition() /*-{
		return this.disposition == null ? null : this.disposition;
	}-*/;

	/**
	 * The rich texts loaded last, ascending by timestamp; null before.
	 */
	public final native JsTimeKeyedRichtextSet getResultSet() /*-{
		return this.resultSet == null ? null : this.resultSet;
	}-*/;

	/**
	 * Loads the rich texts of the time range from the URL.
	 */
	public final void refresh() {
		if (getContent() == null)
			return;
		String url = getContent();
		if (hasMin())
			url = UrlHelper.appendQueryParameter(url, "from", String.valueOf(getMin()));
		if (hasMax())
			url = UrlHelper.appendQueryParameter(url, "to", String.valueOf(getMax()));
		if (getTimezone() != null)
			url = UrlHelper.appendQueryParameter(url, "tz", getTimezone());
		load(this, UrlHelper.appendQueryParameter(url, "shapeName", SHAPE_TYPE), "resultSet");
	}
}
