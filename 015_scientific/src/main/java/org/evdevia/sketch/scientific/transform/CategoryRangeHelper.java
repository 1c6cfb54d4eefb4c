/*
 * Works out the value range of one ordinate axis of a category graph, loading data set results as
 * JSON when the axis autoscales. getYRange uses the axis's autoscale mode and constraint refs to
 * decide whether to ask getDataSetRangeForYAxis for the data extent, then widens or swaps that
 * extent and hands it to TransformationFactory. Each load goes from getCategoryDataSetResultSet
 * through getResultSet and getRawDataSetURL to loadResultSetInner. The fully parameterized URL is
 * both the cache key and the address opened.
 */
package org.evdevia.sketch.scientific.transform;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Category;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.ScaleType;
import org.evdevia.util.http.UrlHelper;
import org.evdevia.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CategoryRangeHelper {
	private static final Logger log = LoggerFactory.getLogger(CategoryRangeHelper.class);

	/**
	 * Separate logger name, so load timing can be switched to debug without turning on the class
	 * logger.
	 */
	private static final Logger queryLog = LoggerFactory.getLogger("org.evdevia.sketch.scientific.transform.CategoryRangeHelper_queryLog");

	/**
	 * Autoscaling needs mode ON, ON_INVERSE or OVERFLOW and no constraint refs on the axis.
	 * Otherwise rmin and rmax stay null, and the fallback below applies with autoscale false.
	 */
	public static DisplayRange getYRange(IShapeDataCache shapeDataCache, CategoryGraph categoryGraph, int targetOrdinateIndex) throws IOException {
		Axis yAxis = (Axis) categoryGraph.getOrdinates().get(targetOrdinateIndex);
		Double rmin = null;
		Double rmax = null;
		boolean autoscale = false;
		boolean inverse = false;
		TimeZone timeZone = yAxis.getTimeZone();
		ScaleType type = yAxis.getType();
		Double rawMaxMargin = yAxis.getMaxMargin();
		// The margin is stored as a percentage, so 10 becomes 0.1; null or NaN turns it off.
		Double maxMargin = rawMaxMargin != null && !rawMaxMargin.isNaN() ? Double.valueOf(rawMaxMargin.doubleValue() / 100.0) : null;
		AutoscaleMode autoscaleMode = yAxis.getAutoscaleMode();
		if ((AutoscaleMode.ON.equals(autoscaleMode) || AutoscaleMode.ON_INVERSE.equals(autoscaleMode) || AutoscaleMode.OVERFLOW.equals(autoscaleMode)) && (yAxis.getConstraintRefs() == null || yAxis.getConstraintRefs().size() == 0)) {
			Pair<Double, Double> dataSetRangeForYAxis = getDataSetRangeForYAxis(shapeDataCache, categoryGraph, targetOrdinateIndex);
			if (AutoscaleMode.ON.equals(yAxis.getAutoscaleMode())) {
				rmin = (Double) dataSetRangeForYAxis.getFirst();
				rmax = (Double) dataSetRangeForYAxis.getSecond();
				// Margins apply only to linear axes without a time zone: data 0..50 with margin
				// 0.1 gives rmax 50 + 0.1 * 50 = 55.
				if (rmin != null && rmax != null && timeZone == null && type == ScaleType.LINEAR && maxMargin != null) {
					rmax = Double.valueOf(rmax.doubleValue() + (maxMargin.doubleValue() * (rmax.doubleValue() - rmin.doubleValue())));
				}
				autoscale = true;
			} else if (AutoscaleMode.ON_INVERSE.equals(yAxis.getAutoscaleMode())) {
				// Bounds are swapped and the margin widens rmin, the larger end: data 0..50 with
				// margin 0.1 gives rmin 55 and rmax 0.
				rmin = (Double) dataSetRangeForYAxis.getSecond();
				rmax = (Double) dataSetRangeForYAxis.getFirst();
				if (rmin != null && rmax != null && timeZone == null && type == ScaleType.LINEAR && maxMargin != null) {
					rmin = Double.valueOf(rmin.doubleValue() + (maxMargin.doubleValue() * (rmin.doubleValue() - rmax.doubleValue())));
				}
				autoscale = true;
			} else if (AutoscaleMode.OVERFLOW.equals(autoscaleMode)) {
				// Overflow keeps the axis bounds and only stretches them to take in data lying
				// beyond them.
				if (dataSetRangeForYAxis.getFirst() == null) {
					rmin = yAxis.getMin();
				} else {
					rmin = Double.valueOf(Math.min(((Double) dataSetRangeForYAxis.getFirst()).doubleValue(), Math.min(yAxis.getMin(), yAxis.getMax())));
				}
				boolean fromPoints = false;
				if (dataSetRangeForYAxis.getSecond() == null) {
					rmax = yAxis.getMax();
				} else {
					// The margin is added only when the data rose past the larger axis bound: axis
					// 0..100, data -5..120 and margin 0.1 give rmin -5 and rmax 120 + 0.1 * 125 =
					// 132.5.
					fromPoints = ((Double) dataSetRangeForYAxis.getSecond()).doubleValue() > Math.max(yAxis.getMin(), yAxis.getMax());
					rmax = Double.valueOf(Math.max(((Double) dataSetRangeForYAxis.getSecond()).doubleValue(), Math.max(yAxis.getMin(), yAxis.getMax())));
				}
				if (fromPoints && timeZone == null && type == ScaleType.LINEAR && maxMargin != null) {
					rmax = Double.valueOf(rmax.doubleValue() + (maxMargin.doubleValue() * (rmax.doubleValue() - rmin.doubleValue())));
				}
				autoscale = true;
			}
		}
		if (AutoscaleMode.ON.equals(autoscaleMode)) {
			inverse = false;
		} else if (AutoscaleMode.ON_INVERSE.equals(autoscaleMode)) {
			inverse = true;
		} else {
			// Otherwise the direction comes from the axis bounds, so a min above max inverts the
			// axis.
			inverse = yAxis.getMin() > yAxis.getMax();
		}
		// Either bound is still null when autoscaling was skipped or no result reported a min or
		// max. ON and ON_INVERSE then get 1..10 with autoscale still true.
		if (rmin == null || rmax == null) {
			rmin = Double.valueOf(1.0);
			rmax = Double.valueOf(10.0);
		}
		return TransformationFactory.getDisplayRange(yAxis, rmin.doubleValue(), rmax.doubleValue(), autoscale, inverse);
	}

	/**
	 * Merges the smallest component min and the largest component max over data sets with a
	 * non-empty URL; each stays null if no result reported one. The first pass only finds whether
	 * any result is non-secondary. The second fetches again through getResultSet, whose cache
	 * lookup comes first, and leaves secondary results out if a non-secondary one was found.
	 */
	public static Pair<Double, Double> getDataSetRangeForYAxis(IShapeDataCache shapeDataCache, CategoryGraph categoryGraph, int ordinateIndex)
			throws IOException {
		List<CategoryDataSet> dataSets = categoryGraph.getDataSets();
		List<ResultSet> resultSets = new ArrayList<ResultSet>();
		for (int dataSetIndex = 0; dataSetIndex < dataSets.size(); dataSetIndex++) {
			CategoryDataSet dataSet = dataSets.get(dataSetIndex);
			if (dataSet.getUrl() != null && dataSet.getUrl().length() > 0) {
				ResultSet resultSet = getCategoryDataSetResultSet(shapeDataCache, categoryGraph, dataSet);
				resultSets.add(resultSet);
			}
		}
		Pair<Double, Double> minWithMax = new Pair<Double, Double>();
		minWithMax.setFirst(null);
		minWithMax.setSecond(null);
		boolean anyNonSecondary = hasAnyNonSecondary(resultSets);
		for (int j = 0; j < categoryGraph.getDataSets().size(); j++) {
			CategoryDataSet ds = (CategoryDataSet) categoryGraph.getDataSets().get(j);
			if (ds.getUrl() != null && ds.getUrl().length() > 0) {
				ResultSet resultSet = getCategoryDataSetResultSet(shapeDataCache, categoryGraph, ds);
				updateMinMaxFromResultSet(resultSet, anyNonSecondary, minWithMax);
			}
		}
		return minWithMax;
	}

	/**
	 * Bounds pass through ConstraintHelper. The time zone is the data set's own and the categories
	 * are the graph's, and the data set itself is the shape the URL is opened for.
	 */
	private static ResultSet getCategoryDataSetResultSet(IShapeDataCache shapeDataCache, CategoryGraph categoryGraph, CategoryDataSet categoryDataSet)
			throws IOException {
		String url = categoryDataSet.getUrl();
		Double rawMin = categoryDataSet.getMin();
		Double rawMax = categoryDataSet.getMax();
		Double min = ConstraintHelper.getMinByConstraint(rawMin, categoryDataSet);
		Double max = ConstraintHelper.getMaxByConstraint(rawMax, categoryDataSet);
		TimeZone timeZone = categoryDataSet.getTimeZone();
		List<Category> categories = categoryGraph.getCategories();
		ResultSet resultSet = getResultSet(shapeDataCache, categoryDataSet, url, min, max, timeZone, categories);
		return resultSet;
	}

	/**
	 * A null secondary flag counts as non-secondary, and null results are skipped, so an empty
	 * list gives false.
	 */
	private static boolean hasAnyNonSecondary(List<ResultSet> resultSets) {
		boolean hasAnyNonSecondary = false;
		for (int n = 0; n < resultSets.size(); n++) {
			ResultSet resultSet = resultSets.get(n);
			if (resultSet != null) {
				ResultInfo resultInfo = resultSet.getResultInfo();
				hasAnyNonSecondary |= resultInfo.getSecondary() == null || !resultInfo.getSecondary();
			}
		}
		return hasAnyNonSecondary;
	}

	private static void updateMinMaxFromResultSet(ResultSet resultSet, boolean anyNonSecondary, Pair<Double, Double> minWithMax) {
		if (resultSet != null) {
			ResultInfo resultInfo = resultSet.getResultInfo();
			if (!anyNonSecondary || resultInfo.getSecondary() == null || !resultInfo.getSecondary()) {
				ResultInfo ri = resultSet.getResultInfo();
				// Component 0 is skipped, and null component bounds are ignored.
				for (int ic = 1; ic < ri.getComponents().length; ic++) {
					if (ri.getComponents()[ic].getMin() != null && (minWithMax.getFirst() == null || ri.getComponents()[ic].getMin().doubleValue() < ((Double) minWithMax.getFirst()).doubleValue())) {
						minWithMax.setFirst(ri.getComponents()[ic].getMin());
					}
					if (ri.getComponents()[ic].getMax() != null && (minWithMax.getSecond() == null || ri.getComponents()[ic].getMax().doubleValue() > ((Double) minWithMax.getSecond()).doubleValue())) {
						minWithMax.setSecond(ri.getComponents()[ic].getMax());
					}
				}
			}
		}
	}

	/**
	 * A null or empty URL gives null. Different bounds, time zone, locale or categories give
	 * another cache key and a separate load; a failed load throws before anything is stored.
	 */
	public static ResultSet getResultSet(IShapeDataCache shapeDataCache, AbstrShape shape, String url, Double min, Double max, TimeZone timeZone, List<Category> categories) throws IOException {
		if (url != null && url.length() != 0) {
			String rawUrl = getRawDataSetURL(shapeDataCache, url, min, max, timeZone, categories);
			ResultSet r = (ResultSet) shapeDataCache.getData(rawUrl);
			if (r != null) {
				return r;
			}
			r = loadResultSetInner(shapeDataCache, shape, rawUrl, min, max, timeZone, categories);
			shapeDataCache.setData(rawUrl, r);
			return r;
		}
		return null;
	}

	/**
	 * Parameters go in the order from, to, tz, locale, suffixcols, then the category suffixes;
	 * from, to and tz are left out when null.
	 */
	private static String getRawDataSetURL(IShapeDataCache shapeDataCache, String url, Double min, Double max, TimeZone timeZone, List<Category> categories) {
		if (min != null) {
			String minString = shapeDataCache.formatForUrl(min);
			url = UrlHelper.appendQueryParameterToUrl(url, "from", minString);
		}
		if (max != null) {
			String maxString = shapeDataCache.formatForUrl(max);
			url = UrlHelper.appendQueryParameterToUrl(url, "to", maxString);
		}
		if (timeZone != null) {
			url = UrlHelper.appendQueryParameterToUrl(url, "tz", timeZone.getID());
		}
		String localeString = shapeDataCache.getLocaleForUrl();
		url = UrlHelper.appendQueryParameterToUrl(url, "locale", localeString);
		url = UrlHelper.appendQueryParameter(url, "suffixcols", String.valueOf(true));
		// one suffix parameter per category key, numbered by category position
		for (int n = 0; n < categories.size(); n++) {
			Category category = categories.get(n);
			String key = category.getKey();
			// A keyless category adds nothing but keeps its number, so keys a, empty and c give
			// suffix0=a and suffix2=c.
			if (key != null && key.length() > 0) {
				url = UrlHelper.appendQueryParameterToUrl(url, "suffix" + n, key);
			}
		}
		return url;
	}

	/**
	 * Parses the UTF-8 body, opened for the shape's url property, as a ResultSet with Gson. The
	 * blank-URL exception is thrown before the try and stays unwrapped. Read and parse failures
	 * are rethrown as IOException naming the URL, with the cause kept.
	 */
	public static ResultSet loadResultSetInner(IShapeDataCache shapeDataCache, AbstrShape shape, String url, Double from, Double to, TimeZone timeZone, List<Category> categories) throws IOException {
		if (url == null || url.trim().length() == 0) {
			throw new IOException("DataSet [" + shape.getId() + "] has no url, this is not allowed when printing to pdf.");
		}
		log.info("Loading result set from URL [{}]...", url);
		try {
			long beforeMillis = System.currentTimeMillis();
			ResultSet r;
			try (InputStream is = shapeDataCache.openUrlForShapeAndProp(shape, "url", url); InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
				Gson gson = new Gson();
				r = gson.fromJson(reader, ResultSet.class);
			}
			// Timing is computed only at debug level; 1500 ms is logged as 1.5s.
			if (queryLog.isDebugEnabled()) {
				long afterMillis = System.currentTimeMillis();
				double seconds = new Double((afterMillis - beforeMillis)).doubleValue() / 1000.0d;
				queryLog.debug("loadResultSetInner needed [" + seconds + "s], url [" + url + "]");
			}
			log.info("Successfully loaded [{}] data points from URL [{}]...", Integer.valueOf(r.getData().length), url);
			return r;
		} catch (IOException e) {
			throw new IOException("Error loading data from URL [" + url + "]", e);
		} catch (JsonParseException e) {
			throw new IOException("Error parsing data from URL [" + url + "]", e);
		}
	}
}
