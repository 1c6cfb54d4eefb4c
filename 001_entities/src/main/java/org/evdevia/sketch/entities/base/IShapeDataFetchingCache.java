/*
 * Describes what shape code needs from a data-fetching cache: keyed storage, opening property
 * URLs, a URL locale and a fixed number format.
 */
package org.evdevia.sketch.entities.base;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public interface IShapeDataFetchingCache {
	/**
	 * Uses US format with no grouping, so 1234567.5 becomes "1234567.5". Numbers keep up to 12
	 * fraction digits and only the 12 lowest integer digits.
	 */
	public static String formatNumberForUrl(final Double f) {
		final var sf = NumberFormat.getNumberInstance(Locale.US);
		sf.setMaximumIntegerDigits(12);
		sf.setMaximumFractionDigits(12);
		sf.setGroupingUsed(false);
		return sf.format(f);
	}

	public default String formatForUrl(final Double f) {
		return formatNumberForUrl(f);
	}

	public String getLocaleForUrl();

	public void setData(final String key, final Object value);

	public Object getData(String key);

	public InputStream openUrlForShapeAndProp(final AbstrShape shape, final String prop, final String url) throws IOException, HttpError;

	/**
	 * No HTTP error codes are accepted unless an implementation lists some.
	 */
	public default List<Integer> getAcceptableHttpErrors() {
		return Collections.emptyList();
	}
}
