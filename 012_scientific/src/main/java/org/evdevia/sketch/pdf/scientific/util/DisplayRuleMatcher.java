package org.evdevia.sketch.pdf.scientific.util;

import java.util.List;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.scientific.entities.DataSetDisplayRule;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultProperty;

/**
 * Chooses the render properties of data points by the data set's display rules. A data point
 * names the result properties it has by their index in props; the first of them whose key a
 * display rule has selects that rule. Points without such a property get the defaults. Entries
 * are built once, so the same rule always yields the same instances.
 */
public class DisplayRuleMatcher implements IDisplayRuleMatcher<DisplayRuleMatcher.Entry> {
	/**
	 * A display rule (null for the defaults) with its normal and release render properties.
	 */
	public static class Entry {
		private final DataSetDisplayRule displayRule;
		private final RenderProperties renderProperties;
		private final RenderProperties releaseRenderProperties;

		Entry(DataSetDisplayRule displayRule, RenderProperties renderProperties) {
			this.displayRule = displayRule;
			this.renderProperties = renderProperties;
			this.releaseRenderProperties = GraphHelper.makeReleaseRenderProperties(renderProperties);
		}
	}

	private final Entry defaultEntry;
	/**
	 * Per result property index, the entry of the first display rule with its key, else null.
	 */
	private final Entry[] propertyEntries;

	public DisplayRuleMatcher(ResultProperty[] props, List<AbstrDisplayRule> displayRules, RenderProperties defaults) {
		defaultEntry = new Entry(null, defaults);
		propertyEntries = new Entry[props != null ? props.length : 0];
		for (int i = 0; i < propertyEntries.length; i++) {
			for (int n = 0; displayRules != null && n < displayRules.size(); n++) {
				AbstrDisplayRule rule = displayRules.get(n);
				if (rule instanceof DataSetDisplayRule && props[i].getKey() != null && props[i].getKey().equals(rule.getResultPropertyKey())) {
					propertyEntries[i] = new Entry((DataSetDisplayRule) rule, getRenderProperties((DataSetDisplayRule) rule, defaults));
					break;
				}
			}
		}
	}

	/**
	 * As GraphHelper.getRenderPropertiesForDisplayRule, with the defaults in place of the data set.
	 */
	private static RenderProperties getRenderProperties(DataSetDisplayRule displayRule, RenderProperties defaults) {
		StrokeStyle strokeStyle = (displayRule.getStrokeStyle() != null) ? displayRule.getStrokeStyle() : defaults.getStrokeStyle();
		FillStyle fillStyle = (displayRule.getFillStyle() != null) ? displayRule.getFillStyle() : defaults.getFillStyle();
		PointSymbol symbol = displayRule.getSymbol() != null ? displayRule.getSymbol() : defaults.getSymbol();
		Double symbolSize = displayRule.getSymbolSize() != null ? displayRule.getSymbolSize() : defaults.getSymbolSize();
		RGBAColor annotationColor = strokeStyle != null ? strokeStyle.getColor() : fillStyle != null ? fillStyle.getColor() : null;
		return new RenderProperties(strokeStyle, fillStyle, annotationColor, symbol, symbolSize);
	}

	@Override
	public RenderProperties getDefaultRenderProperties() {
		return defaultEntry.renderProperties;
	}

	@Override
	public RenderProperties getDefaultReleaseRenderProperties() {
		return defaultEntry.releaseRenderProperties;
	}

	@Override
	public Entry getEntryForDataPoint(DataPoint dataPoint) {
		int[] props = dataPoint.getProps();
		for (int n = 0; props != null && n < props.length; n++) {
			if (props[n] >= 0 && props[n] < propertyEntries.length && propertyEntries[props[n]] != null)
				return propertyEntries[props[n]];
		}
		return defaultEntry;
	}

	@Override
	public RenderProperties getRenderPropertiesForEntry(Entry entry) {
		return entry.renderProperties;
	}

	@Override
	public RenderProperties getReleaseRenderPropertiesForEntry(Entry entry) {
		return entry.releaseRenderProperties;
	}

	@Override
	public DataSetDisplayRule getDisplayRuleForEntry(Entry entry) {
		return entry.displayRule;
	}

	@Override
	public RenderProperties getRenderPropertiesForDataPoint(DataPoint dataPoint) {
		return getEntryForDataPoint(dataPoint).renderProperties;
	}
}
