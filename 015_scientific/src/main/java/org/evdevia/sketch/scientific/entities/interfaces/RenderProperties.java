package org.evdevia.sketch.scientific.entities.interfaces;

import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;

/**
 * The default drawing styles of a data series, before display rules apply.
 */
public interface RenderProperties {
	StrokeStyle getLineStyle();

	FillStyle getFillStyle();

	PointSymbol getSymbol();

	Double getSymbolSize();
}
