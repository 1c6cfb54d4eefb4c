/*
 * Stores the style of a category axis: scale font and size, tick length, and the stroke styles for
 * the axis line and the grid. Every field is a reference that may be null. The copy constructor
 * shares all of them with the source, and clone returns such a copy. equals delegates each field
 * comparison to EntityHelper.areEqual, and hashCode mixes the same five fields with the prime 31.
 */
package org.evdevia.sketch.scientific.entities;

import org.evdevia.sketch.entities.helpers.EntityHelper;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

public class CategoryAxis extends AbstrScientificShape {

	private Font scaleFont;
	private Double scaleFontSize;
	private Double tickLength;
	private StrokeStyle gridStrokeStyle;
	private StrokeStyle axisStrokeStyle;

	public CategoryAxis() {
		super();
	}

	/**
	 * A shallow copy: the font, size, length and both stroke styles are the same objects as in the
	 * source.
	 */
	public CategoryAxis(CategoryAxis categoryAxis) throws CloneNotSupportedException {
		super(categoryAxis);

		this.scaleFont = categoryAxis.scaleFont;
		this.scaleFontSize = categoryAxis.scaleFontSize;
		this.tickLength = categoryAxis.tickLength;
		this.axisStrokeStyle = categoryAxis.axisStrokeStyle;
		this.gridStrokeStyle = categoryAxis.gridStrokeStyle;
	}

	@Override
	public IEnumTagName getTagName() {
		// Reports the category abscissa tag, which differs from the tag of the numeric Axis.
		return ScientificTagName.CATEGORY_ABSCISSA;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Unlike Caption and Axis, returns the copy directly without passing it through
		// checkForEqualClone.
		return new CategoryAxis(this);
	}

	public Font getScaleFont() {
		return scaleFont;
	}

	public void setScaleFont(Font scaleFont) {
		this.scaleFont = scaleFont;
	}

	public Double getScaleFontSize() {
		return scaleFontSize;
	}

	public void setScaleFontSize(Double scaleFontSize) {
		this.scaleFontSize = scaleFontSize;
	}

	public Double getTickLength() {
		return tickLength;
	}

	public void setTickLength(Double tickLength) {
		this.tickLength = tickLength;
	}

	public StrokeStyle getGridStrokeStyle() {
		return gridStrokeStyle;
	}

	public void setGridStrokeStyle(StrokeStyle gridStrokeStyle) {
		this.gridStrokeStyle = gridStrokeStyle;
	}

	public StrokeStyle getAxisStrokeStyle() {
		return axisStrokeStyle;
	}

	public void setAxisStrokeStyle(StrokeStyle axisStrokeStyle) {
		this.axisStrokeStyle = axisStrokeStyle;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		CategoryAxis other = (CategoryAxis) obj;
		
		// Covers the same five fields that hashCode mixes in, so the two methods stay consistent
		// as long as areEqual agrees with each field's own equals.
		return EntityHelper.areEqual(scaleFont, other.scaleFont)
				&& EntityHelper.areEqual(scaleFontSize, other.scaleFontSize)
				&& EntityHelper.areEqual(tickLength, other.tickLength)
				&& EntityHelper.areEqual(axisStrokeStyle,
						other.axisStrokeStyle)
				&& EntityHelper.areEqual(gridStrokeStyle,
						other.gridStrokeStyle);
	}

	@Override
	public int hashCode() {
		// Each null field contributes 0; otherwise result = 31 * result + field hash, in the same
		// order as equals.
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + ((scaleFont == null) ? 0 : scaleFont.hashCode());
		result = prime * result + ((scaleFontSize == null) ? 0 : scaleFontSize.hashCode());
		result = prime * result + ((tickLength == null) ? 0 : tickLength.hashCode());
		result = prime * result + ((axisStrokeStyle == null) ? 0 : axisStrokeStyle.hashCode());
		result = prime * result + ((gridStrokeStyle == null) ? 0 : gridStrokeStyle.hashCode());
		return result;
	}
}
