/*
 * Answers every IDisplayRuleMatcher query from the two property objects fixed in the constructor,
 * ignoring the data point or entry it is given. Callers that compare render properties by identity
 * therefore see at most two distinct values, normal and release.
 */
package org.evdevia.sketch.pdf.scientific.util;

import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.data.DataPoint;

/**
 * A matcher without display rules: every data point gets the same normal and release properties.
 * Its one entry is the normal render properties.
 */
public class StaticDisplayRuleMatcher implements IDisplayRuleMatcher<RenderProperties> {
	private final RenderProperties renderProperties;
	private final RenderProperties releaseRenderProperties;

	public StaticDisplayRuleMatcher(RenderProperties renderProperties, RenderProperties releaseRenderProperties) {
		this.renderProperties = renderProperties;
		this.releaseRenderProperties = releaseRenderProperties;
	}

	@Override
	public RenderProperties getDefaultRenderProperties() {
		return renderProperties;
	}

	@Override
	public RenderProperties getDefaultReleaseRenderProperties() {
		return releaseRenderProperties;
	}

	/**
	 * The entry is the normal properties instance itself, so passing it back through the entry
	 * methods returns the same instances.
	 */
	@Override
	public RenderProperties getEntryForDataPoint(DataPoint dataPoint) {
		return renderProperties;
	}

	@Override
	public RenderProperties getRenderPropertiesForEntry(RenderProperties entry) {
		return renderProperties;
	}

	@Override
	public RenderProperties getReleaseRenderPropertiesForEntry(RenderProperties entry) {
		return releaseRenderProperties;
	}

	@Override
	public DataSetDisplayRule getDisplayRuleForEntry(RenderProperties entry) {
		// Null means no display rule applies, as with the default entry of DisplayRuleMatcher.
		return null;
	}

	@Override
	public RenderProperties getRenderPropertiesForDataPoint(DataPoint dataPoint) {
		return renderProperties;
	}
}
