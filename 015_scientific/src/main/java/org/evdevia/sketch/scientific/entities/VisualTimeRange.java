/*
 * Holds one time range of a category data set. Its bounds are in seconds, and a null bound leaves
 * that side open. It also has an optional time zone and the stroke, fill and point-symbol styles
 * its values are drawn in. The copy constructor copies the base state and then every field by
 * reference. clone is built on that copy and hands it to the base class's checkForEqualClone
 * before returning it. equals and hashCode both cover the base state plus all eight fields, so two
 * ranges that differ only in a style are unequal.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;
import java.util.TimeZone;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * A time range from..to (seconds; null: open) of a category data set, with the styles its values
 * are drawn in.
 */
public class VisualTimeRange extends AbstrScientificShape {

	/**
	 * Kept fixed so serialized ranges keep the same stream version while the class changes
	 * compatibly.
	 */
	private static final long serialVersionUID = -1512196516378373290L;

	/**
	 * The bounds are not checked against each other here: from may exceed to, and either may be
	 * null.
	 */
	private Double from;
	private Double to;
	private TimeZone timeZone;
	private StrokeStyle strokeStyle;
	private FillStyle fillStyle;
	private PointSymbol symbol;
	private Double symbolSize;
	private StrokeStyle symbolStrokeStyle;

	public VisualTimeRange() {
	}

	public VisualTimeRange(String id) {
		super(id);
	}

	/**
	 * Styles and time zone are shared.
	 */
	public VisualTimeRange(VisualTimeRange other) {
		// Base state first, then the fields below; the Double values are immutable, so sharing
		// them works the same as copying.
		super(other);
		this.from = other.from;
		this.to = other.to;
		this.timeZone = other.timeZone;
		this.strokeStyle = other.strokeStyle;
		this.fillStyle = other.fillStyle;
		this.symbol = other.symbol;
		this.symbolSize = other.symbolSize;
		this.symbolStrokeStyle = other.symbolStrokeStyle;
	}

	public Double getFrom() {
		return from;
	}

	public void setFrom(Double from) {
		this.from = from;
	}

	public Double getTo() {
		return to;
	}

	public void setTo(Double to) {
		this.to = to;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(StrokeStyle strokeStyle) {
		this.strokeStyle = strokeStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	public PointSymbol getSymbol() {
		return symbol;
	}

	public void setSymbol(PointSymbol symbol) {
		this.symbol = symbol;
	}

	public Double getSymbolSize() {
		return symbolSize;
	}

	public void setSymbolSize(Double symbolSize) {
		this.symbolSize = symbolSize;
	}

	public StrokeStyle getSymbolStrokeStyle() {
		return symbolStrokeStyle;
	}

	public void setSymbolStrokeStyle(StrokeStyle symbolStrokeStyle) {
		this.symbolStrokeStyle = symbolStrokeStyle;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The declared CloneNotSupportedException can only come from checkForEqualClone, since the
		// copy constructor declares no checked exception.
		VisualTimeRange clone = new VisualTimeRange(this);
		checkForEqualClone(clone);
		return clone;
	}

	/**
	 * Both the default and the listed time ranges are of this type; the writer names the element
	 * by role.
	 */
	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.VISUAL_TIMERANGE;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		// Hashes the same fields that equals compares, so equal ranges give equal hashes.
		return Objects.hash(super.hashCode(), from, to, timeZone, strokeStyle, fillStyle, symbol, symbolSize, symbolStrokeStyle);
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj))
			return false;
		// The cast assumes super.equals has already returned false for null and for objects of
		// other classes.
		VisualTimeRange other = (VisualTimeRange) obj;
		return Objects.equals(from, other.from) && Objects.equals(to, other.to) && Objects.equals(timeZone, other.timeZone)
				&& Objects.equals(strokeStyle, other.strokeStyle) && Objects.equals(fillStyle, other.fillStyle) && symbol == other.symbol
				&& Objects.equals(symbolSize, other.symbolSize) && Objects.equals(symbolStrokeStyle, other.symbolStrokeStyle);
	}
}
