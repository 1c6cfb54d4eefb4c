/*
 * Contract for mapping data points to entries of type E, and for giving each entry's render
 * properties, release render properties and display rule, plus default properties and a direct
 * per-point lookup.
 */
package org.evdevia.sketch.pdf.scientific.util;

import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.data.DataPoint;

public interface IDisplayRuleMatcher<E> {
	RenderProperties getDefaultRenderProperties();

	RenderProperties getDefaultReleaseRenderProperties();

	E getEntryForDataPoint(DataPoint dataPoint);

	RenderProperties getRenderPropertiesForEntry(E entry);

	RenderProperties getReleaseRenderPropertiesForEntry(E entry);
	
	DataSetDisplayRule getDisplayRuleForEntry(E entry);
	
	RenderProperties getRenderPropertiesForDataPoint(DataPoint dataPoint);
}
