/*
 * Adds four style overrides to the state of AbstrDisplayRule; the copy constructor, equals and
 * hashCode take in that state through their super calls. A null field in a rule is kept as null,
 * not replaced.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * Draws the points of a data set whose result property matches the key in its own styles; a null
 * style keeps the data set's.
 */
public class DataSetDisplayRule extends AbstrDisplayRule {

	private static final long serialVersionUID = -4551185541316425316L;

	private FillStyle fillStyle;
	private StrokeStyle strokeStyle;
	private PointSymbol symbol;
	private Double symbolSize;

	public DataSetDisplayRule() {
	}

	public DataSetDisplayRule(DataSetDisplayRule other) {
		super(other);
		// Styles are shared with the source rule, not copied, so a change made to a shared style
		// object shows in both rules.
		this.fillStyle = other.fillStyle;
		this.strokeStyle = other.strokeStyle;
		this.symbol = other.symbol;
		this.symbolSize = other.symbolSize;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public void setFillStyle(FillStyle fillStyle) {
		this.fillStyle = fillStyle;
	}

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(StrokeStyle strokeStyle) {
		this.strokeStyle = strokeStyle;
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

	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Builds the copy through the copy constructor and returns it as is.
		return new DataSetDisplayRule(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.DATASET_DISPLAY_RULE;
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), fillStyle, strokeStyle, symbol, symbolSize);
	}

	@Override
	public boolean equals(Object obj) {
		// super.equals must accept obj before the cast. The symbol is then compared by identity
		// and the other three null-safely, so a null symbol size equals only another null one.
		if (!super.equals(obj))
			return false;
		DataSetDisplayRule other = (DataSetDisplayRule) obj;
		return Objects.equals(fillStyle, other.fillStyle) && Objects.equals(strokeStyle, other.strokeStyle) && symbol == other.symbol
				&& Objects.equals(symbolSize, other.symbolSize);
	}
}
