package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.gwt.extras.base.UrlHelper;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;

/**
 * Table cell showing the rich text its URL (the content) answers.
 */
public class JsRichtextUrlCell extends JsAbstrTableCell {
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.RichtextUrlTableCell";

	protected JsRichtextUrlCell() {
	}

	public static JsRichtextUrlCell getInstance(String id, int colSpan, int rowSpan, JsColor backgroundColor, JsColor textColor,
			String alignment, double angle, String font, double fontSize, double lineSkip, double paddingTop, double paddingRight,
			double paddingBottom, double paddingLeft, String content) {
		final JsRichtextUrlCell cell = newCell(SHAPE_TYPE, id, colSpan, rowSpan, backgroundColor, textColor, alignment, angle, font,
				fontSize, lineSkip, paddingTop, paddingRight, paddingBottom, paddingLeft);
		cell.setContent(content);
		return cell;
	}

	/**
	 * The URL of the text.
	 */
	public final native String getContent() /*-{
		return this.content == null ? null : this.content;
	}-*/;

	private final native void setContent(String content) /*-{
		this.content = content;
	}-*/;

	/**
	 * The text loaded last, null before.
	 */
	public final native JsAbstrTextEntity getText() /*-{
		return this.text == null ? null : this.text;
	}-*/;

	/**
	 * Loads the text from the URL.
	 */
	public final void refresh() {
		if (getContent() != null)
			load(this, UrlHelper.appendQueryParameter(getContent(), "shapeName", SHAPE_TYPE), "text");
	}
}
