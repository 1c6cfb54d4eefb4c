/*
 * Holds the visibility flags and the three stroke styles of an axis grid. It has no logic beyond
 * copying, clone, visitor dispatch, and equals and hashCode over all five fields.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * The grid an axis draws across the plot: regular lines at its ticks, lines at its subticks, and
 * optionally a highlighted zero line.
 */
public class GridMetric extends AbstrScientificShape {

	private static final long serialVersionUID = 1795360484391227815L;

	/**
	 * show starts as true, so a new grid is visible until it is switched off; highlightZero starts
	 * as false.
	 */
	private boolean show = true;
	private boolean highlightZero;
	/**
	 * Any of the three styles may be null; equals uses Objects.equals, so two null styles compare
	 * equal.
	 */
	private StrokeStyle regularLine;
	private StrokeStyle zeroLine;
	private StrokeStyle subtickLineStyle;

	public GridMetric() {
	}

	public GridMetric(String id) {
		super(id);
	}

	/**
	 * The stroke styles are shared, as styles live in the palette.
	 */
	public GridMetric(GridMetric other) {
		super(other);
		this.show = other.show;
		this.highlightZero = other.highlightZero;
		// The copy shares the style objects, so changing a StrokeStyle itself affects both grids.
		this.regularLine = other.regularLine;
		this.zeroLine = other.zeroLine;
		this.subtickLineStyle = other.subtickLineStyle;
	}

	public boolean isShow() {
		return show;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isHighlightZero() {
		return highlightZero;
	}

	public void setHighlightZero(boolean highlightZero) {
		this.highlightZero = highlightZero;
	}

	public StrokeStyle getRegularLine() {
		return regularLine;
	}

	public void setRegularLine(StrokeStyle regularLine) {
		this.regularLine = regularLine;
	}

	public StrokeStyle getZeroLine() {
		return zeroLine;
	}

	public void setZeroLine(StrokeStyle zeroLine) {
		this.zeroLine = zeroLine;
	}

	public StrokeStyle getSubtickLineStyle() {
		return subtickLineStyle;
	}

	public void setSubtickLineStyle(StrokeStyle subtickLineStyle) {
		this.subtickLineStyle = subtickLineStyle;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from the copy constructor and is passed to checkForEqualClone before it
		// is returned.
		GridMetric clone = new GridMetric(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.GRID;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), show, highlightZero, regularLine, zeroLine, subtickLineStyle);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes obj is a GridMetric once super.equals has returned true.
		GridMetric other = (GridMetric) obj;
		return show == other.show && highlightZero == other.highlightZero && Objects.equals(regularLine, other.regularLine)
				&& Objects.equals(zeroLine, other.zeroLine) && Objects.equals(subtickLineStyle, other.subtickLineStyle);
	}
}
