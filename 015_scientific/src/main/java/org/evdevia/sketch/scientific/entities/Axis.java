/*
 * Stores the settings of one axis of a scientific shape: its value range, tick layout, scale text
 * style, time zone and date style, visibility and grid metric, all through plain getters and
 * setters. Three tick-spacing fields, a count, a distance and a distance in seconds, are meant to
 * be used one at a time, and their setters check this with an assertion after each change. Copies
 * are made by the copy constructor, which clone reuses. equals and hashCode take the same set of
 * fields plus the superclass result. Visitors reach the axis through accept.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;
import java.util.TimeZone;

import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.entities.types.ScaleType;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

public class Axis extends AbstrScientificShape {

	private static final long serialVersionUID = -8265988310221506666L;

	/**
	 * Primitive, so both start at 0.0; nothing here checks that min is below max.
	 */
	private double min, max;
	private Double maxMargin;
	/**
	 * Boxed so that null can mean "not set", which is what the mutual-exclusivity check tests.
	 */
	private Integer nTicks;
	private Double tickDistance;
	private Long tickDistanceSeconds;
	/**
	 * The only field here that starts with a non-default value; a new axis is aligned unless told
	 * otherwise.
	 */
	private boolean aligned = true;
	private boolean subticks;
	private double tickSize;
	private double tickLineWidth;
	private Boolean outerTicks;
	private boolean autoscale;
	private AutoscaleMode autoscaleMode;
	private ScaleType type;
	private java.util.TimeZone timeZone;
	private String dateStyle;
	private Font scaleFont;
	private double scaleFontSize;
	private AxisVisibility visibility;
	private GridMetric gridMetric;
	private boolean rotateText;

	public Axis() {
		super();
	}

	public Axis(String id) {
		super(id);
	}

	/**
	 * Copies field by field without going through the setters, so the tick exclusivity check does
	 * not run here. Font, time zone and the other references are shared with the source; only the
	 * grid metric gets a copy of its own.
	 */
	public Axis(Axis other) throws CloneNotSupportedException {
		super(other);

		this.autoscale = other.autoscale;
		this.autoscaleMode = other.autoscaleMode;
		this.max = other.max;
		this.min = other.min;
		this.maxMargin = other.maxMargin;
		this.nTicks = other.nTicks;
		this.tickDistance = other.tickDistance;
		this.tickDistanceSeconds = other.tickDistanceSeconds;
		this.aligned = other.aligned;
		this.rotateText = other.rotateText;
		this.scaleFont = other.scaleFont;
		this.scaleFontSize = other.scaleFontSize;
		this.subticks = other.subticks;
		this.tickLineWidth = other.tickLineWidth;
		this.tickSize = other.tickSize;
		this.outerTicks = other.outerTicks;
		this.type = other.type;
		this.timeZone = other.timeZone;
		this.dateStyle = other.dateStyle;
		this.visibility = other.visibility;

		// A null grid metric stays null rather than being passed to the GridMetric copy
		// constructor.
		this.gridMetric = other.gridMetric == null ? null : new GridMetric(other.gridMetric);
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public Double getMaxMargin() {
		return maxMargin;
	}

	public void setMaxMargin(Double maxMargin) {
		this.maxMargin = maxMargin;
	}

	public boolean isSubticks() {
		return subticks;
	}

	public void setSubticks(boolean subticks) {
		this.subticks = subticks;
	}

	public double getTickSize() {
		return tickSize;
	}

	public void setTickSize(double tickSize) {
		this.tickSize = tickSize;
	}

	public double getTickLineWidth() {
		return tickLineWidth;
	}

	public void setTickLineWidth(double tickLineWidth) {
		this.tickLineWidth = tickLineWidth;
	}

	public Boolean getOuterTicks() {
		return outerTicks;
	}

	public void setOuterTicks(Boolean outerTicks) {
		this.outerTicks = outerTicks;
	}

	public ScaleType getType() {
		return type;
	}

	public void setType(ScaleType type) {
		this.type = type;
	}

	public AutoscaleMode getAutoscaleMode() {
		return autoscaleMode;
	}

	public void setAutoscaleMode(AutoscaleMode autoscaleMode) {
		this.autoscaleMode = autoscaleMode;
	}

	public Font getScaleFont() {
		return scaleFont;
	}

	public void setScaleFont(Font scaleFont) {
		this.scaleFont = scaleFont;
	}

	public double getScaleFontSize() {
		return scaleFontSize;
	}

	public void setScaleFontSize(double scaleFontSize) {
		this.scaleFontSize = scaleFontSize;
	}

	public boolean isRotateText() {
		return rotateText;
	}

	public void setRotateText(boolean rotateText) {
		this.rotateText = rotateText;
	}

	public void setGridMetric(GridMetric gridMetric) {
		this.gridMetric = gridMetric;
	}

	public GridMetric getGridMetric() {
		return gridMetric;
	}

	public AxisVisibility getVisibility() {
		return visibility;
	}

	public void setVisibility(AxisVisibility visibility) {
		this.visibility = visibility;
	}

	public java.util.TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(java.util.TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public String getDateStyle() {
		return dateStyle;
	}

	public void setDateStyle(String dateStyle) {
		this.dateStyle = dateStyle;
	}

	/**
	 * Holds when at most one of the three tick fields is non-null. It runs only when the JVM has
	 * assertions enabled with -ea; otherwise conflicting values are stored silently.
	 */
	private void assertMutualExclusivity() {
		assert (nTicks == null || tickDistance == null)
				&& (tickDistance == null || tickDistanceSeconds == null)
				&& (nTicks == null || tickDistanceSeconds == null);
	}

	public Integer getnTicks() {
		return nTicks;
	}

	/**
	 * To switch an axis from a tick count to a distance, first call setnTicks(null) and then
	 * setTickDistance(5.0); the reverse order leaves both set for a moment and trips the assertion
	 * under -ea.
	 */
	public void setnTicks(Integer nTicks) {
		this.nTicks = nTicks;
		assertMutualExclusivity();
	}

	public Double getTickDistance() {
		return tickDistance;
	}

	public void setTickDistance(Double tickDistance) {
		this.tickDistance = tickDistance;
		assertMutualExclusivity();
	}

	public Long getTickDistanceSeconds() {
		return tickDistanceSeconds;
	}

	public void setTickDistanceSeconds(Long tickDistanceSeconds) {
		this.tickDistanceSeconds = tickDistanceSeconds;
		assertMutualExclusivity();
	}

	public boolean isAligned() {
		return aligned;
	}

	public void setAligned(boolean aligned) {
		this.aligned = aligned;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds the copy through the copy constructor and passes it to the inherited
		// checkForEqualClone before returning it.
		Axis clone = new Axis(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public int hashCode() {
		// Objects.hash boxes each value and mixes in the superclass hash first, so two axes equal
		// under equals also hash alike.
		return Objects.hash(super.hashCode(), autoscale, autoscaleMode,
				dateStyle, gridMetric, max, maxMargin, min, nTicks,
				outerTicks, rotateText, scaleFont, scaleFontSize, subticks,
				tickDistance, tickDistanceSeconds, aligned, tickLineWidth,
				tickSize, timeZone, type, visibility);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		Axis other = (Axis) obj;
		// Doubles are compared by their bit patterns, so NaN equals NaN, but 0.0 and -0.0 count as
		// different.
		return 
				   autoscale == other.autoscale
				&& autoscaleMode == other.autoscaleMode
				&& Objects.equals(dateStyle, other.dateStyle)
				&& Objects.equals(gridMetric, other.gridMetric)
				&& Double.doubleToLongBits(max) == Double.doubleToLongBits(other.max)
				&& Objects.equals(maxMargin, other.maxMargin) 
				&& Double.doubleToLongBits(min) == Double.doubleToLongBits(other.min)
				&& Objects.equals(nTicks, other.nTicks)
				&& Objects.equals(outerTicks, other.outerTicks)
				&& Objects.equals(aligned, other.aligned)
				&& rotateText == other.rotateText 
				&& scaleFont == other.scaleFont
				&& Double.doubleToLongBits(scaleFontSize) == Double.doubleToLongBits(other.scaleFontSize)
				&& subticks == other.subticks
				&& Objects.equals(tickDistance, other.tickDistance)
				&& Objects.equals(tickDistanceSeconds, other.tickDistanceSeconds)
				&& Double.doubleToLongBits(tickLineWidth) == Double.doubleToLongBits(other.tickLineWidth)
				&& Double.doubleToLongBits(tickSize) == Double.doubleToLongBits(other.tickSize)
				&& Objects.equals(timeZone, other.timeZone)
				&& type == other.type 
				&& visibility == other.visibility;
	}

	@Override
	public ScientificTagName getTagName() {
		return ScientificTagName.AXIS;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
