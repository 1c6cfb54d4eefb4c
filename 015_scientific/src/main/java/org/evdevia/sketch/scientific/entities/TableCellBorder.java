/*
 * One entry of a table's border matrix, holding an orientation and a stroke style. The copy shares
 * the stroke, and equals and hashCode cover both fields.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.entities.types.CellBorderOrientation;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * One border line of a table cell, drawn with its stroke; a null stroke draws no line.
 */
public class TableCellBorder extends AbstrScientificShape {

	private static final long serialVersionUID = 2935618367417716062L;

	/**
	 * equals compares orientation by identity.
	 */
	private CellBorderOrientation orientation;
	private StrokeStyle stroke;

	public TableCellBorder() {
	}

	public TableCellBorder(String id) {
		super(id);
	}

	/**
	 * The stroke style is shared, as styles live in the palette.
	 */
	public TableCellBorder(TableCellBorder other) {
		super(other);
		this.orientation = other.orientation;
		// The stroke object is shared, so changing it changes the line in both borders.
		this.stroke = other.stroke;
	}

	public CellBorderOrientation getOrientation() {
		return orientation;
	}

	public void setOrientation(CellBorderOrientation orientation) {
		this.orientation = orientation;
	}

	public StrokeStyle getStroke() {
		return stroke;
	}

	public void setStroke(StrokeStyle stroke) {
		this.stroke = stroke;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Table copies its borders with this copy constructor directly, so only a direct call to
		// clone goes through checkForEqualClone.
		TableCellBorder clone = new TableCellBorder(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.TABLECELL_BORDER;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), orientation, stroke);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes obj is a TableCellBorder once super.equals has returned true.
		TableCellBorder other = (TableCellBorder) obj;
		return orientation == other.orientation && Objects.equals(stroke, other.stroke);
	}
}
