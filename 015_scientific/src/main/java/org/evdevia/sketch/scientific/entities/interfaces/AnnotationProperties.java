package org.evdevia.sketch.scientific.entities.interfaces;

import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.scientific.entities.types.DataMapping;

/**
 * A data series whose points may be annotated: the annotation text style and placement, and the
 * min/max markers.
 */
public interface AnnotationProperties extends TimeZoneProperties {
	String getDefaultRemark();

	Font getAnnotationFont();

	double getAnnotationFontSize();

	Alignment getAnnotationAlignment();

	double getAnnotationXlabelspace();

	double getAnnotationYlabelspace();

	double getAnnotationAngle();

	DataMapping getDataMapping();

	PointSymbol getSymbol();

	boolean isShowMinMax();
}
