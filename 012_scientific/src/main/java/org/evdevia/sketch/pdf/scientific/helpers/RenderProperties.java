package org.evdevia.sketch.pdf.scientific.helpers;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;

/**
 * The resolved look of data points: line and fill, annotation color and symbol. Instances are
 * immutable; renderers compare them by identity to find where the look changes.
 */
public class RenderProperties {
	private final StrokeStyle strokeStyle;
	private final FillStyle fillStyle;
	private final RGBAColor annotationColor;
	private final PointSymbol symbol;
	private final Double symbolSize;
	private final FillStyle symbolFillStyle;

	/**
	 * Symbols are filled with the fill style.
	 */
	public RenderProperties(StrokeStyle strokeStyle, FillStyle fillStyle, RGBAColor annotationColor, PointSymbol symbol, Double symbolSize) {
		this(strokeStyle, fillStyle, annotationColor, symbol, symbolSize, fillStyle);
	}

	public RenderProperties(StrokeStyle strokeStyle, FillStyle fillStyle, RGBAColor annotationColor, PointSymbol symbol, Double symbolSize,
			FillStyle symbolFillStyle) {
		this.strokeStyle = strokeStyle;
		this.fillStyle = fillStyle;
		this.annotationColor = annotationColor;
		this.symbol = symbol;
		this.symbolSize = symbolSize;
		this.symbolFillStyle = symbolFillStyle;
	}

	public StrokeStyle getStrokeStyle() {
		return strokeStyle;
	}

	public FillStyle getFillStyle() {
		return fillStyle;
	}

	public RGBAColor getAnnotationColor() {
		return annotationColor;
	}

	public PointSymbol getSymbol() {
		return symbol;
	}

	public Double getSymbolSize() {
		return symbolSize;
	}

	public FillStyle getSymbolFillStyle() {
		return symbolFillStyle;
	}
}
