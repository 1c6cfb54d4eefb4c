/*
 * Adds to a table cell with String content the time range, zone, data disposition, inner border
 * and display rules used when the data behind its URL are loaded into a table. The copy
 * constructor builds on the AbstrTableCell one, which shares the URL string, and then copies the
 * inner border and the rule list. clone routes through that constructor and checkForEqualClone.
 * equals and hashCode add these six fields to those of the base cell.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.types.DataDisposition;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * A table cell whose time-keyed texts are loaded from the data URL it holds as content, for the
 * time range min..max (null: open) in its time zone. The primary cells give the rows of their
 * table; the inner border separates the rows.
 */
public class DataUrlTableCell extends AbstrTableCell<String> {

	private static final long serialVersionUID = -4383717532707957436L;

	/**
	 * Boxed so either end can be absent; in equals a null bound never matches a set one.
	 */
	private Double min;
	private Double max;
	private TimeZone timeZone;
	private DataDisposition disposition;
	private TableCellBorder innerBorder;
	private List<AbstrDisplayRule> displayRules;

	public DataUrlTableCell() {
	}

	public DataUrlTableCell(String id) {
		super(id);
	}

	/**
	 * The inner border is copied; the rule list is copied, the rules themselves are shared.
	 */
	public DataUrlTableCell(DataUrlTableCell other) {
		super(other);
		this.min = other.min;
		this.max = other.max;
		this.timeZone = other.timeZone;
		this.disposition = other.disposition;
		this.innerBorder = other.innerBorder == null ? null : new TableCellBorder(other.innerBorder);
		// When the source has no rules, the field keeps its null default rather than getting an
		// empty list, so equals still matches the source.
		if (other.displayRules != null)
			this.displayRules = new ArrayList<>(other.displayRules);
	}

	public Double getMin() {
		return min;
	}

	public void setMin(Double min) {
		this.min = min;
	}

	public Double getMax() {
		return max;
	}

	public void setMax(Double max) {
		this.max = max;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public DataDisposition getDisposition() {
		return disposition;
	}

	public void setDisposition(DataDisposition disposition) {
		this.disposition = disposition;
	}

	public TableCellBorder getInnerBorder() {
		return innerBorder;
	}

	public void setInnerBorder(TableCellBorder innerBorder) {
		this.innerBorder = innerBorder;
	}

	/**
	 * Returns the live list, so edits through it change this cell's equality and hash.
	 */
	public List<AbstrDisplayRule> getDisplayRules() {
		return displayRules;
	}

	public void setDisplayRules(List<AbstrDisplayRule> displayRules) {
		this.displayRules = displayRules;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		DataUrlTableCell clone = new DataUrlTableCell(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.URL_DATACELL;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), min, max, timeZone, disposition, innerBorder, displayRules);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		DataUrlTableCell other = (DataUrlTableCell) obj;
		// Disposition is compared by identity; the inner border and the rule list rely on their
		// own equals.
		return Objects.equals(min, other.min) && Objects.equals(max, other.max) && Objects.equals(timeZone, other.timeZone)
				&& disposition == other.disposition && Objects.equals(innerBorder, other.innerBorder)
				&& Objects.equals(displayRules, other.displayRules);
	}
}
