/*
 * A table cell whose content is a TimeZone, with a precision and an optional inner border. The
 * copy constructor copies the border, and clone uses it. equals and hashCode add precision and
 * inner border to the superclass comparison.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;
import java.util.TimeZone;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * A table cell that shows the time key of its row, in the time zone it holds as content, with a
 * precision from 0 (year) to 6 (timestamp).
 */
public class TimeKeyTableCell extends AbstrTableCell<TimeZone> {

	private static final long serialVersionUID = 7170845337430905917L;

	/**
	 * setPrecision stores any int as given, with no range check.
	 */
	private int precision;
	/**
	 * May be null; the copy constructor and equals both handle null.
	 */
	private TableCellBorder innerBorder;

	public TimeKeyTableCell() {
	}

	public TimeKeyTableCell(String id) {
		super(id);
	}

	/**
	 * The inner border is copied, the time zone is shared.
	 */
	public TimeKeyTableCell(TimeKeyTableCell other) {
		super(other);
		this.precision = other.precision;
		// The copy gets its own border object, so setting its orientation leaves the source alone;
		// the border's stroke is still shared.
		this.innerBorder = other.innerBorder == null ? null : new TableCellBorder(other.innerBorder);
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public TableCellBorder getInnerBorder() {
		return innerBorder;
	}

	public void setInnerBorder(TableCellBorder innerBorder) {
		this.innerBorder = innerBorder;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from the copy constructor and is passed to checkForEqualClone before it
		// is returned.
		TimeKeyTableCell clone = new TimeKeyTableCell(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.TIMEKEY_DATACELL;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), precision, innerBorder);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes obj is a TimeKeyTableCell once super.equals has returned true.
		TimeKeyTableCell other = (TimeKeyTableCell) obj;
		return precision == other.precision && Objects.equals(innerBorder, other.innerBorder);
	}
}
