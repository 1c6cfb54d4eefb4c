/*
 * Holds the grid geometry of a sheet of labels on top of a Drawing: column and row counts, outer
 * left and top margins, optional gaps between labels, and label size. The copy constructor carries
 * every grid field, and clone delegates to it so copies keep them. equals and hashCode extend the
 * Drawing versions with the same eight fields and compare doubles by bit pattern.
 * LabelPageXmlWriter reads the getters to write the layout element.
 */
package org.evdevia.sketch.label.base;

import java.util.Objects;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.label.voc.LabelTagName;

public class LabelLayout extends Drawing {
	private static final long serialVersionUID = 67065455577949942L;

	private int columns;
	private int rows;
	private double leftMargin;
	private double topMargin;
	/**
	 * Nullable, unlike the outer margins. Null means not set, and LabelPageXmlWriter then omits
	 * the margin-horizontal attribute (margin-vertical for the field below).
	 */
	private Double horizontalMargin;
	private Double verticalMargin;
	private double labelWidth;
	private double labelHeight;
	
    public LabelLayout() {
		super();
	}

	public LabelLayout(String id) {
		super(id);
	}
	
	/**
	 * Declared to throw because super(shape) may. The Double margins are shared by reference,
	 * which is harmless since Double is immutable.
	 */
	public LabelLayout(LabelLayout shape) throws CloneNotSupportedException {
		super(shape);
		columns = shape.columns;
		rows = shape.rows;
		horizontalMargin = shape.horizontalMargin;
		verticalMargin = shape.verticalMargin;
		leftMargin = shape.leftMargin;
		topMargin = shape.topMargin;
		labelHeight = shape.labelHeight;
		labelWidth = shape.labelWidth;
	}

	public int getColumns() {
		return columns;
	}

	public void setColumns(int columns) {
		this.columns = columns;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public double getLeftMargin() {
		return leftMargin;
	}

	public void setLeftMargin(double leftMargin) {
		this.leftMargin = leftMargin;
	}

	public double getTopMargin() {
		return topMargin;
	}

	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	public Double getHorizontalMargin() {
		return horizontalMargin;
	}

	public void setHorizontalMargin(Double horizontalMargin) {
		this.horizontalMargin = horizontalMargin;
	}

	public Double getVerticalMargin() {
		return verticalMargin;
	}

	public void setVerticalMargin(Double verticalMargin) {
		this.verticalMargin = verticalMargin;
	}

	public double getLabelWidth() {
		return labelWidth;
	}

	public void setLabelWidth(double labelWidth) {
		this.labelWidth = labelWidth;
	}

	public double getLabelHeight() {
		return labelHeight;
	}

	public void setLabelHeight(double labelHeight) {
		this.labelHeight = labelHeight;
	}

	@Override
	public IEnumTagName getTagName() {
		return LabelTagName.LABEL_LAYOUT;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new LabelLayout(this);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + columns;
		// Each double is folded from 64 to 32 bits by xoring its halves: 1.0 has bits
		// 0x3FF0000000000000, which folds to 0x3FF00000. A null margin counts as 0L, the same as
		// 0.0.
		long temp;
		temp = horizontalMargin == null ? 0L : Double.doubleToLongBits(horizontalMargin);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(labelHeight);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(labelWidth);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(leftMargin);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + rows;
		temp = Double.doubleToLongBits(topMargin);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = verticalMargin == null ? 0L : Double.doubleToLongBits(verticalMargin);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Drawing's own equality is checked first; the grid fields only add conditions to it.
		if (!super.equals(obj))
			return false;
		// The exact class check means a subclass instance never equals a plain LabelLayout, even
		// with identical fields.
		if (getClass() != obj.getClass())
			return false;
		LabelLayout other = (LabelLayout) obj;
		if (columns != other.columns)
			return false;
		if (!Objects.equals(horizontalMargin, other.horizontalMargin))
			return false;
		// Bit comparison makes NaN equal to NaN but 0.0 unequal to -0.0, which matches hashCode.
		if (Double.doubleToLongBits(labelHeight) != Double.doubleToLongBits(other.labelHeight))
			return false;
		if (Double.doubleToLongBits(labelWidth) != Double.doubleToLongBits(other.labelWidth))
			return false;
		if (Double.doubleToLongBits(leftMargin) != Double.doubleToLongBits(other.leftMargin))
			return false;
		if (rows != other.rows)
			return false;
		if (Double.doubleToLongBits(topMargin) != Double.doubleToLongBits(other.topMargin))
			return false;
		if (!Objects.equals(verticalMargin, other.verticalMargin))
			return false;
		return true;
	}
}
