/*
 * Creates and reads a table cell whose content is a rich text entity: getInstance passes the
 * layout and style values with SHAPE_TYPE to the inherited newCell, then stores the content on the
 * cell, and getContent reads it back.
 */
package org.evdevia.sketch.gwt.scientific.entities;

import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.richtext.base.JsAbstrTextEntity;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;

/**
 * Table cell with a static rich text.
 */
public class JsRichtextCell extends JsAbstrTableCell {
	/**
	 * ScientificShapeReviver matches this type and revives the content as rich text.
	 */
	public static final String SHAPE_TYPE = "org.evdevia.sketch.scientific.entities.RichtextTableCell";

	protected JsRichtextCell() {
	}

	public static JsRichtextCell getInstance(String id, int colSpan, int rowSpan, JsColor backgroundColor, JsColor textColor,
			String alignment, double angle, String font, double fontSize, double lineSkip, double paddingTop, double paddingRight,
			double paddingBottom, double paddingLeft, JsAbstrTextEntity content) {
		final JsRichtextCell cell = newCell(SHAPE_TYPE, id, colSpan, rowSpan, backgroundColor, textColor, alignment, angle, font,
				fontSize, lineSkip, paddingTop, paddingRight, paddingBottom, paddingLeft);
		cell.setContent(content);
		return cell;
	}

	/**
	 * Returns null for both an unset and an undefined content.
	 */
	public final native JsAbstrTextEntity getContent() /*-{
		return this.content == null ? null : this.content;
	}-*/;

	/**
	 * Private, so content is set only while getInstance builds the cell.
	 */
	private final native void setContent(JsAbstrTextEntity content) /*-{
		this.content = content;
	}-*/;
}
