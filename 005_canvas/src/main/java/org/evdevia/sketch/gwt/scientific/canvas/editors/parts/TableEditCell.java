/*
 * Wraps one table cell being edited together with its row and column position. It keeps the
 * original cell unchanged and holds any edited version separately, so callers can tell whether it
 * changed. getState hands out the edited version when there is one and the original otherwise;
 * getHover and setSpan both work on that current version. generateBlankCell makes a new empty
 * rich-text cell, taking its styling from an optional hint cell.
 */
package org.evdevia.sketch.gwt.scientific.canvas.editors.parts;

import org.evdevia.sketch.gwt.entities.base.IdGenerator;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;
import org.evdevia.sketch.gwt.richtext.entities.JsSimpleText;
import org.evdevia.sketch.gwt.scientific.base.JsAbstrTableCell;
import org.evdevia.sketch.gwt.scientific.canvas.i18n.ScientificMessages;
import org.evdevia.sketch.gwt.scientific.entities.JsDataUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextCell;
import org.evdevia.sketch.gwt.scientific.entities.JsRichtextUrlCell;
import org.evdevia.sketch.gwt.scientific.entities.JsTimeKeyCell;

public class TableEditCell {
	private int row;
	private int column;
	/**
	 * The cell as first supplied; edits never overwrite it, they go to state.
	 */
	private JsAbstrTableCell cell;
	/**
	 * Pending replacement for cell; null means no edit has been made yet.
	 */
	private JsAbstrTableCell state;

	/**
	 * A fresh id is drawn for every call. Each style value comes from hint when hint is non-null;
	 * otherwise the defaults are no background, the palette's default element as text colour,
	 * "top-left" alignment, angle 0, Arial, size 10, line skip 1 and padding 2 on all four sides.
	 * The text is always empty. Note that getInstance takes colSpan before rowSpan.
	 */
	public static TableEditCell generateBlankCell(IdGenerator idGenerator, JsColorPalette palette, int row, int column, int rowSpan, int colSpan, JsAbstrTableCell hint) {
		String id = idGenerator.generateId(JsAbstrTableCell.class);
		JsRichtextCell cell = JsRichtextCell.getInstance(id, colSpan, rowSpan, hint == null ? null : hint.getBackgroundColor(), hint == null ? (JsColor) palette
				.getDefaultElement() : hint.getTextColor(), hint == null ? "top-left" : hint.getAlignment(), hint == null ? 0 : hint.getAngle(), hint == null ? "Arial"
				: hint.getFont(), hint == null ? 10 : hint.getFontSize(), hint == null ? 1 : hint.getLineSkip(), hint == null ? 2 : hint.getPaddingTop(), hint == null ? 2
				: hint.getPaddingRight(), hint == null ? 2 : hint.getPaddingBottom(), hint == null ? 2 : hint.getPaddingLeft(), JsSimpleText.newInstance(""));
		return new TableEditCell(row, column, cell);
	}

	public TableEditCell(int row, int column, JsAbstrTableCell cell) {
		super();
		this.row = row;
		this.column = column;
		this.cell = cell;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getColumn() {
		return column;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public JsAbstrTableCell getCell() {
		return cell;
	}

	public void setCell(JsAbstrTableCell cell) {
		this.cell = cell;
	}

	/**
	 * True once any non-null state has been set, even if it equals the original cell;
	 * setState(null) turns it back to false.
	 */
	public boolean isModified() {
		return this.state != null;
	}

	public JsAbstrTableCell getState() {
		if (state == null)
			return cell;
		else
			return state;
	}

	public void setState(JsAbstrTableCell state) {
		this.state = state;
	}

	/**
	 * Chooses the tooltip by the cell's shape type string: URL-based rich-text and data cells show
	 * their content, time-key cells show the localized time-key label, and every other type gets
	 * an empty string.
	 */
	public String getHover() {
		JsAbstrTableCell ostate = getState();
		if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.RichtextUrlTableCell")) {
			JsRichtextUrlCell rtuc = (JsRichtextUrlCell) ostate;
			return rtuc.getContent();
		}
		if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.DataUrlTableCell")) {
			JsDataUrlCell duc = (JsDataUrlCell) ostate;
			return duc.getContent();
		}
		if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.TimeKeyTableCell"))
			return ScientificMessages.INSTANCE.timeKey();
		return "";
	}

	/**
	 * A span change cannot be applied in place, so the current version is rebuilt as a new cell of
	 * the same type with a fresh id. All styling and the type-specific fields are copied, and only
	 * the spans change. The result is stored as state, leaving cell untouched. Example: a 1x1
	 * rich-text cell with setSpan(gen, 2, 3) becomes a rich-text cell with colSpan 3 and rowSpan
	 * 2, and isModified turns true.
	 */
	public void setSpan(IdGenerator idGenerator, int rowSpan, int colSpan) {
		JsAbstrTableCell ostate = getState();
		// No-op when the spans already match, so no id is consumed and the modified flag is not
		// raised.
		if (ostate.getRowSpan() == rowSpan && ostate.getColSpan() == colSpan)
			return;

		String id = idGenerator.generateId(JsAbstrTableCell.class);
		if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.RichtextTableCell")) {
			JsRichtextCell rtc = (JsRichtextCell) ostate;
			this.setState(JsRichtextCell.getInstance(id, colSpan, rowSpan, ostate.getBackgroundColor(), ostate.getTextColor(), ostate.getAlignment(), ostate.getAngle(),
					ostate.getFont(), ostate.getFontSize(), ostate.getLineSkip(), ostate.getPaddingTop(), ostate.getPaddingRight(), ostate.getPaddingBottom(),
					ostate.getPaddingLeft(), rtc.getContent()));
		} else if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.RichtextUrlTableCell")) {
			JsRichtextUrlCell rtuc = (JsRichtextUrlCell) ostate;
			this.setState(JsRichtextUrlCell.getInstance(id, colSpan, rowSpan, ostate.getBackgroundColor(), ostate.getTextColor(), ostate.getAlignment(), ostate.getAngle(),
					ostate.getFont(), ostate.getFontSize(), ostate.getLineSkip(), ostate.getPaddingTop(), ostate.getPaddingRight(), ostate.getPaddingBottom(),
					ostate.getPaddingLeft(), rtuc.getContent()));
		} else if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.DataUrlTableCell")) {
			JsDataUrlCell duc = (JsDataUrlCell) ostate;
			this.setState(JsDataUrlCell.getInstance(id, colSpan, rowSpan, ostate.getBackgroundColor(), ostate.getTextColor(), ostate.getAlignment(), ostate.getAngle(),
					ostate.getFont(), ostate.getFontSize(), ostate.getLineSkip(), ostate.getPaddingTop(), ostate.getPaddingRight(), ostate.getPaddingBottom(),
					ostate.getPaddingLeft(), duc.getContent(), duc.getMin(), duc.getMax(), duc.getTimezone(), duc.getInnerBorder(), duc.getDisposition()));
		} else if (ostate.getShapeType().equals("org.evdevia.sketch.scientific.entities.TimeKeyTableCell")) {
			JsTimeKeyCell tkc = (JsTimeKeyCell) ostate;
			this.setState(JsTimeKeyCell.getInstance(id, colSpan, rowSpan, ostate.getBackgroundColor(), ostate.getTextColor(), ostate.getAlignment(), ostate.getAngle(),
					ostate.getFont(), ostate.getFontSize(), ostate.getLineSkip(), ostate.getPaddingTop(), ostate.getPaddingRight(), ostate.getPaddingBottom(),
					ostate.getPaddingLeft(), tkc.getContent(), tkc.getInnerBorder(), tkc.getPrecision()));
		}
	}
}
