/*
 * Converts points between a graph's shape (data) coordinates and its drawing coordinates, and
 * builds the axis display ranges that conversion needs from result sets loaded over HTTP. A point
 * conversion asks getXRange and getYRange for ranges; these scan the data sets' component minima
 * and maxima through getResultSet, then turn the numbers into a DisplayRange via getDisplayRange
 * and RangeHelper. getComponentTransformation then maps each range onto the graph's P1–P2 extent.
 * getResultSet serves from the IShapeDataCache when it can; otherwise loadResultSetInner fetches
 * pages of JSON and mergeResultSet joins them before the whole result is stored back. The cache is
 * the only state shared between calls, so repeated range computations reuse loaded data.
 */
package org.evdevia.sketch.scientific.transform;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultProperty;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.DataMapping;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.entities.types.PrevNext;
import org.evdevia.sketch.scientific.entities.types.ScaleType;
import org.evdevia.util.http.UrlHelper;
import org.evdevia.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransformationFactory {

    private static final Logger log = LoggerFactory.getLogger(TransformationFactory.class);
    
    /**
     * Separate named logger used only for debug timing of each load, so query timing can be
     * switched on apart from this class's info output.
     */
    private static final Logger queryLog = LoggerFactory
	    .getLogger("org.evdevia.sketch.scientific.transform.TransformationFactory_queryLog");

    /**
     * @param shapeDataCache
     *            The shape data cache used to look up and store loaded
     *            result sets.
     * @param graph
     *            Graph instance.
     * @param dataSet
     *            The data set in question.
     * @param shapePoint
     *            The point in shape domain.
     * @return The drawn point.
     */
    public static Point getDrawPointByShapePoint(
	    IShapeDataCache shapeDataCache, Graph graph, DataSet dataSet,
	    Point shapePoint) {
	// The x transformation uses the graph's abscissa, and the y transformation uses the ordinate
	// that the data set targets first. P1 and P2 give the drawing extent. Ranges are recomputed
	// from the data on every call, and any exception, including an IOException from loading, is
	// rethrown unchecked.
	try {
	    Point p1 = graph.getP1();
	    Point p2 = graph.getP2();
	    Axis xAxis = graph.getAbscissa();
	    Axis yAxis = getTargetOrdinate(graph, dataSet);
	    DisplayRange xRange = getXRange(shapeDataCache, graph);
	    DisplayRange yRange = getYRange(shapeDataCache, graph, dataSet);
	    ComponentTransformation xTransformation = getComponentTransformation(
		    p1.getX(), p2.getX(), xAxis, xRange);
	    ComponentTransformation yTransformation = getComponentTransformation(
		    p1.getY(), p2.getY(), yAxis, yRange);
	    Double drawX = xTransformation.transformComponent(shapePoint.getX());
	    Double drawY = yTransformation.transformComponent(shapePoint.getY());
	    return new Point(drawX.doubleValue(), drawY.doubleValue());
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * @param shapeDataCache
     *            The shape data cache used to look up and store loaded
     *            result sets.
     * @param graph
     *            Graph instance.
     * @param dataSet
     *            The data set in question.
     * @param drawPoint
     *            The point in draw domain.
     * @return The point in shape domain.
     */
    public static Point getShapePointByDrawPoint(
	    IShapeDataCache shapeDataCache, Graph graph, DataSet dataSet,
	    Point drawPoint) {
	// Builds exactly the same two transformations as getDrawPointByShapePoint, so the two methods
	// invert each other as long as graph, data and cache stay unchanged between the calls.
	try {
	    Point p1 = graph.getP1();
	    Point p2 = graph.getP2();
	    Axis xAxis = graph.getAbscissa();
	    Axis yAxis = getTargetOrdinate(graph, dataSet);
	    DisplayRange xRange = getXRange(shapeDataCache, graph);
	    DisplayRange yRange = getYRange(shapeDataCache, graph, dataSet);
	    ComponentTransformation xTransformation = getComponentTransformation(
		    p1.getX(), p2.getX(), xAxis, xRange);
	    ComponentTransformation yTransformation = getComponentTransformation(
		    p1.getY(), p2.getY(), yAxis, yRange);
	    Double drawX = xTransformation.inverseTransformComponent(drawPoint
		    .getX());
	    Double drawY = yTransformation.inverseTransformComponent(drawPoint
		    .getY());
	    return new Point(drawX.doubleValue(), drawY.doubleValue());
	} catch (Exception e) {
	    throw new RuntimeException(e);
	}
    }

    /**
     * Maps the range's original min and max onto the drawing coordinates cMin and cMax. An inverse
     * range swaps the two drawing ends before the transformation is built, which flips the axis on
     * screen without touching the range values. A logarithmic transformation is chosen only when
     * the axis has no time zone, so a date axis is linear even if its type is LOGARITHMIC.
     */
    public static ComponentTransformation getComponentTransformation(double cMin, double cMax, 
	    Axis axis, DisplayRange range) {
	if (range.isInverse()) {
	    double tmp = cMin;
	    cMin = cMax;
	    cMax = tmp;
	}
	if (null==axis.getTimeZone() && axis.getType()==ScaleType.LOGARITHMIC) {
	    return new LogarithmicComponentTransformation(range.getOriginalMin(), range.getOriginalMax(),
		    cMin, cMax);
	} else {
	    return new LinearComponentTransformation(range.getOriginalMin(), range.getOriginalMax(),
		    cMin, cMax);
	}
    }

    /**
     * Computes the abscissa range, taking autoscale from the x component of every data set, and
     * secondary sets are counted here too. It returns null when inspectDataSets leaves any
     * name-grouped bar data set.
     */
    public static DisplayRange getXRange(
	    IShapeDataCache shapeDataCache, Graph graph) throws IOException {
	// get the rangeinfos of all datasets
	List<DataSet> dataSets = graph.getDataSets();
	DataSetInfo dataSetInfo = inspectDataSets(shapeDataCache, dataSets);
	Axis xAxis = graph.getAbscissa();
	DisplayRange xRange;
	if (dataSetInfo.getNameGroupedDataSets().size() == 0) {
	    Double rmin = null;
	    Double rmax = null;
	    boolean inverse = false;
	    boolean autoscale = false;
	    AutoscaleMode autoscaleMode = xAxis.getAutoscaleMode();
	    // Autoscale applies only when the axis has no constraint refs. With refs, autoscale stays
	    // false and getDisplayRange takes the axis's own min and max.
	    if (
		    (AutoscaleMode.ON.equals(autoscaleMode) || 
			    AutoscaleMode.ON_INVERSE.equals(autoscaleMode) ||
			    AutoscaleMode.OVERFLOW.equals(autoscaleMode)) &&
		    (xAxis.getConstraintRefs()==null || xAxis.getConstraintRefs().size()==0)) {
		// we have autoscale (or overflow mode) so that range is
		// retrieved via getDataSetRangeForXAxis.
		Pair<Double, Double>  dataSetRangeForXAxis = getDataSetRangeForXAxis(
			shapeDataCache, graph);
		if (AutoscaleMode.ON.equals(xAxis.getAutoscaleMode())) {
		    rmin = dataSetRangeForXAxis.getFirst();
		    rmax = dataSetRangeForXAxis.getSecond();
		    autoscale = true;
		} else if (AutoscaleMode.ON_INVERSE.equals(xAxis.getAutoscaleMode())) {
		    rmin = dataSetRangeForXAxis.getSecond();
		    rmax = dataSetRangeForXAxis.getFirst();
		    autoscale = true;
		} else if (AutoscaleMode.OVERFLOW.equals(autoscaleMode)) {
		    if (dataSetRangeForXAxis.getFirst()==null) {
			rmin = xAxis.getMin();
		    } else {
			rmin = Math.min(
				dataSetRangeForXAxis.getFirst(), 
				Math.min(xAxis.getMin(), xAxis.getMax()));
		    }
		    if (dataSetRangeForXAxis.getSecond()==null) {
			rmax = xAxis.getMax();
		    } else {
			rmax = Math.max(
				dataSetRangeForXAxis.getSecond(), 
				Math.max(xAxis.getMin(), xAxis.getMax()));
		    }
		    autoscale = true;
		}
	    }
	    // ON forces a normal direction and ON_INVERSE a reversed one. Every other mode, OVERFLOW
	    // included, takes the direction from the axis itself, so axis min 10 and max 0 give
	    // inverse.
	    if (AutoscaleMode.ON.equals(autoscaleMode)) {
		inverse = false;
	    } else if (AutoscaleMode.ON_INVERSE.equals(autoscaleMode)) {
		inverse = true;
	    } else {
		inverse = xAxis.getMin() > xAxis.getMax();
	    }
	    // getDataSetRangeForXAxis returns nulls when no data set reports a component min or max,
	    // and this pair is then passed on as it is. With autoscale off, getDisplayRange replaces
	    // these values with the axis bounds anyway.
	    if (rmin == null || rmax == null) {
		// No range available, fall back to an empty (inverted) range.
		rmin = 1e300;
		rmax = -1e300;
	    }
	    xRange = getDisplayRange(xAxis, rmin, rmax, autoscale, inverse);
	} else {
	    // NOTE: XRange for bar graphs with name grouping
	    // is not implemented.
	    xRange = null;
	}
	return xRange;
    }

    public static DisplayRange getYRange(IShapeDataCache shapeDataCache,
	    Graph graph, DataSet dataSet) throws IOException {
	// Only the first target ordinate of the data set counts; with none, ordinate 0 is used.
	Integer targetOrdinateIndex = getTargetOrdinateIndex(dataSet);
	return getYRange(shapeDataCache, graph, targetOrdinateIndex);
    }

    /**
     * Computes the range of one ordinate. The data range comes from getDataSetRangeForYAxis, which
     * never returns null ends, and an optional top margin is added for plain linear axes.
     */
    public static DisplayRange getYRange(IShapeDataCache shapeDataCache,
	    Graph graph, int targetOrdinateIndex) throws IOException {
	Axis yAxis = graph.getOrdinates().get(targetOrdinateIndex);
	Double rmin = null;
	Double rmax = null;
	boolean autoscale = false;
	boolean inverse = false;
	TimeZone timeZone = yAxis.getTimeZone();
	ScaleType type = yAxis.getType();
	Double rawMaxMargin = yAxis.getMaxMargin();
	// maxMargin is a percentage: 10 becomes 0.1. A null or NaN value disables the margin.
	Double maxMargin = rawMaxMargin!=null && !rawMaxMargin.isNaN() ? (rawMaxMargin.doubleValue()/100) : null;
	AutoscaleMode autoscaleMode = yAxis.getAutoscaleMode();
	if (
		(AutoscaleMode.ON.equals(autoscaleMode) || 
			AutoscaleMode.ON_INVERSE.equals(autoscaleMode) ||
			AutoscaleMode.OVERFLOW.equals(autoscaleMode)) &&
		    (yAxis.getConstraintRefs()==null || yAxis.getConstraintRefs().size()==0)) {
	    // we have autoscale or overflow so the range is retrieved via the
	    // minimum and maximum values of the data sets.
	    Pair<Double, Double> dataSetRangeForYAxis = getDataSetRangeForYAxis(
		    shapeDataCache, graph, targetOrdinateIndex);
	    if (AutoscaleMode.ON.equals(yAxis.getAutoscaleMode())) {
		rmin = dataSetRangeForYAxis.getFirst();
		rmax = dataSetRangeForYAxis.getSecond();
		// Example: data 0..50 with a 10% margin gives rmax = 50 + 0.1 × 50 = 55.
		if (timeZone==null && type==ScaleType.LINEAR && maxMargin!=null) {
		    // If the max value is a normal floating point number increase 
		    // the manually specified 'maxMargin' percentage of the range to the value.
		    // For logarithmic scaling this feature is not applicable.
		    rmax = rmax + maxMargin*(rmax-rmin);
		}
		autoscale = true;
	    } else if (AutoscaleMode.ON_INVERSE.equals(yAxis.getAutoscaleMode())) {
		rmin = dataSetRangeForYAxis.getSecond();
		rmax = dataSetRangeForYAxis.getFirst();
		// In inverse order rmin holds the data maximum. For data 0..50 this gives rmin = 50, rmax
		// = 0, and rmin becomes 50 + 0.1 × (50 − 0) = 55, so the margin again extends the high
		// end.
		if (timeZone==null && type==ScaleType.LINEAR && maxMargin!=null) {
		    // If the min value is a normal floating point number increase 
		    // the manually specified 'maxMargin' percentage of the range to the value.
		    // For logarithmic scaling this feature is not applicable.
		    rmin = rmin + maxMargin*(rmin-rmax);
		}
		autoscale = true;
	    } else if (AutoscaleMode.OVERFLOW.equals(autoscaleMode)) {
		if (dataSetRangeForYAxis.getFirst()==null) {
		    rmin = yAxis.getMin();
		} else {
		    rmin = Math.min(
			    dataSetRangeForYAxis.getFirst(), 
			    Math.min(yAxis.getMin(), yAxis.getMax()));
		}
		boolean largerData = false;
		if (dataSetRangeForYAxis.getSecond()==null) {
		    rmax = yAxis.getMax();
		} else {
		    // The margin is added only when the data go beyond the axis top. Axis 0..100 with data
		    // max 120 and 10% gives rmax = 120 + 0.1 × 120 = 132, while data max 80 leaves rmax at
		    // 100 with no margin.
		    largerData = dataSetRangeForYAxis.getSecond() > Math.max(yAxis.getMin(), yAxis.getMax());
		    rmax = Math.max(
			    dataSetRangeForYAxis.getSecond(), 
			    Math.max(yAxis.getMin(), yAxis.getMax()));
		}
		if (largerData && timeZone==null && type==ScaleType.LINEAR && maxMargin!=null) {
		    // If the max value is a normal floating point number increase 
		    // the manually specified 'maxMargin' percentage of the range to the value.
		    // For logarithmic scaling this feature is not applicable.
		    rmax = rmax + maxMargin*(rmax-rmin);
		}
		autoscale = true;
	    }
	}
	if (AutoscaleMode.ON.equals(autoscaleMode)) {
	    inverse = false;
	} else if (AutoscaleMode.ON_INVERSE.equals(autoscaleMode)) {
	    inverse = true;
	} else {
	    inverse = yAxis.getMin() > yAxis.getMax();
	}
	// The data range already defaults to -1 and 1 in autoscale modes. When autoscale is off,
	// getDisplayRange discards these values and uses the axis min and max.
	if (rmin == null || rmax == null) {
	    // No range available, fall back to an empty (inverted) range.
	    rmin = 1e300;
	    rmax = -1e300;
	}
	return getDisplayRange(yAxis, rmin, rmax, autoscale, inverse);
    }
    
    /**
     * Turns raw bounds into a DisplayRange built by RangeHelper. With autoscale, the given bounds
     * are used, widened if they are too narrow, and their ends swapped for inverse. Without it,
     * the axis's own min and max replace them.
     */
    public static DisplayRange getDisplayRange(Axis axis, double rmin, double rmax, 
	    boolean autoscale, boolean inverse) {
	if (autoscale) {
	    // Check whether we have only a few digits worth of information, if yes, increase the display
	    // range a little. Absolute range is 1/2000 of the original value, either side.
	    double a = Math.min(rmin, rmax);
	    double b = Math.max(rmin, rmax);
	    double mag = Math.max(Math.abs(a), Math.abs(b));
	    // Example: bounds 100 and 100.02 give mag 100.02 and d/mag ≈ 0.0002 < 0.001. The centre
	    // 100.01 then gets a half-width of 0.0005 × 100.02 ≈ 0.05, so the range becomes about
	    // 99.96..100.06.
	    if (mag>1e-16) {
		double d = (b-a);
		if (d/mag<0.001) {
		    double m = 0.5*(a+b);
		    rmin = m - 0.5*0.001*mag;
		    rmax = m + 0.5*0.001*mag;
		}
	    } else {
		// Both bounds are within 1e-16 of zero, so a fixed tiny symmetric range keeps the span
		// non-zero.
		rmin = -1e-16;
		rmax = 1e-16;
	    }
	    if (inverse) {
		double tmp = rmin;
		rmin = rmax;
		rmax = tmp;
	    }
	} else {
	    // The caller's rmin and rmax are ignored here, including any 1e300 fallback.
	    rmin = axis.getMin();
	    rmax = axis.getMax();
	}
	DisplayRange r;
	// A time zone selects a date range whatever the scale type. Otherwise the axis type picks a
	// logarithmic or linear builder, and only the linear and date builders receive tick distance
	// and alignment.
	if (null==axis.getTimeZone()) {
	    if (axis.getType()==ScaleType.LOGARITHMIC) {
		r = RangeHelper.buildLogarithmicRange(rmin, rmax,
			axis.getnTicks().intValue(), Boolean.valueOf(inverse));
	    } else {
		r = RangeHelper.buildLinearRange(rmin, rmax, axis.getnTicks(),
			axis.getTickDistance(), axis.isAligned(), 
			Boolean.valueOf(inverse));
	    }
	} else {
	    r = RangeHelper.buildDateRange(rmin, rmax, axis.getnTicks(), 
		    axis.getTickDistanceSeconds(), axis.isAligned(),
		    axis.getTimeZone(), Boolean.valueOf(inverse));
	}
	// With autoscale, the built min and max become the original bounds that
	// getComponentTransformation maps from. Without it, the original bounds stay as the builder
	// set them.
	if (autoscale) {
	    r.setOriginalMin(r.getMin());
	    r.setOriginalMax(r.getMax());
	}
	return r;
    }

    /**
     * Sorts data sets into interval, name-grouped, empty, error and default lists for bar
     * handling. Only BAR mapping with BARS_GROUPED style is inspected, which loads its result set;
     * every other data set goes to the default list without loading.
     */
    public static DataSetInfo inspectDataSets(IShapeDataCache shapeDataCache, List<DataSet> dataSets)
	    throws IOException {
	List<DataSet> intervalDataSets = new ArrayList<DataSet>();
	List<DataSet> nameGroupedDataSets = new ArrayList<DataSet>();
	List<DataSet> emptyDataSets = new ArrayList<DataSet>();
	List<DataSet> errorDataSets = new ArrayList<DataSet>();
	List<DataSet> defaultDataSets = new ArrayList<DataSet>();
	for (int n = 0; n < dataSets.size(); n++) {
	    DataSet dataSet = dataSets.get(n);
	    DataMapping dataMapping = dataSet.getDataMapping();
	    GraphStyle graphStyle = dataSet.getGraphStyle();
	    if (DataMapping.BAR.equals(dataMapping)
		    && GraphStyle.BARS_GROUPED.equals(graphStyle)) {
		ResultSet resultSet = getResultSet(shapeDataCache, dataSet);
		if (resultSet == null || resultSet.getData() == null
			|| resultSet.getData().length <= 0) {
		    // empty data set
		} else {
		    DataPoint[] dataPoints = resultSet.getData();
		    DataPoint firstDataPoint = dataPoints[0];
		    Boolean isIntervalDataSet;
		    // The first point's first V value decides the kind. A non-null value means an interval
		    // set, a null value means a name-grouped set, and a missing or empty V array means
		    // empty.
		    if (firstDataPoint.getV() != null
			    && firstDataPoint.getV().length > 0) {
			isIntervalDataSet = Boolean
				.valueOf(firstDataPoint.getV()[0] != null);
		    } else {
			isIntervalDataSet = null;
		    }
		    if (isIntervalDataSet == null) {
			emptyDataSets.add(dataSet);
		    } else {
			// Each later point must have a V array whose first value is null or non-null in the
			// same way as the first point. The first point that breaks this sends the set to the
			// empty or error list.
			for (int z = 1; z < dataPoints.length; z++) {
			    DataPoint currDataPoint = dataPoints[z];
			    if (currDataPoint.getV() == null
				    || currDataPoint.getV().length <= 0) {
				emptyDataSets.add(dataSet);
				break;
			    }
			    if (isIntervalDataSet.booleanValue() != (currDataPoint
				    .getV()[0] != null)) {
				// inconsistent types, the first point of the data set
				// determines the expected type
				errorDataSets.add(dataSet);
				break;
			    }
			}
		    }
		    if (isIntervalDataSet == null) {
			// already recorded as empty data set
		    } else if (isIntervalDataSet) {
			intervalDataSets.add(dataSet);
		    } else {
			nameGroupedDataSets.add(dataSet);
		    }
		}
	    } else {
		defaultDataSets.add(dataSet);
	    }
	}
	// Check for data sets that were actually inconsistent.
	if (nameGroupedDataSets.size() > 0
		&& intervalDataSets.size() > 0) {
	    errorDataSets.addAll(intervalDataSets);
	    intervalDataSets = new ArrayList<DataSet>();
	}
	if (nameGroupedDataSets.size() > 0
		&& defaultDataSets.size() > 0) {
	    errorDataSets.addAll(nameGroupedDataSets);
	    nameGroupedDataSets = new ArrayList<DataSet>();
	}
	NameGroupedBarInfo nameGroupedBarInfo;
	// Bar group info is computed only for name-grouped sets that survived both checks, so it stays
	// null otherwise.
	if (nameGroupedDataSets.size() > 0) {
	    nameGroupedBarInfo = getNameGroupedBarInfo(shapeDataCache, nameGroupedDataSets);
	} else {
	    nameGroupedBarInfo = null;
	}
	DataSetInfo dataSetInfo = new DataSetInfo();
	dataSetInfo.setErrorDataSets(errorDataSets);
	dataSetInfo.setEmptyDataSets(emptyDataSets);
	dataSetInfo.setIntervalDataSets(intervalDataSets);
	dataSetInfo.setNameGroupedDataSets(nameGroupedDataSets);
	dataSetInfo.setNameGroupedBarInfo(nameGroupedBarInfo);
	dataSetInfo.setDefaultDataSets(defaultDataSets);
	return dataSetInfo;
    }

    /**
     * Counts distinct point annotations over all name-grouped sets as groups, with one bar per
     * data set in each group. The result sets are fetched again, which the cache serves.
     */
    private static NameGroupedBarInfo getNameGroupedBarInfo(
	    IShapeDataCache shapeDataCache,
	    List<DataSet> nameGroupedDataSets) throws IOException {
	Set<String> annotations = new HashSet<String>();
	for (int n = 0; n < nameGroupedDataSets.size(); n++) {
	    DataSet dataSet = nameGroupedDataSets.get(n);
	    ResultSet resultSet = getResultSet(shapeDataCache, dataSet);
	    DataPoint[] dataPoints = resultSet.getData();
	    for (int z = 0; z < dataPoints.length; z++) {
		DataPoint dataPoint = dataPoints[z];
		String annotation = dataPoint.getAnn();
		annotations.add(annotation);
	    }
	}
	List<String> annotationList = new ArrayList<String>();
	int numberOfAnnotations = 0;
	// The groups come from a HashSet, so group names do not follow data order, and a null
	// annotation counts as one group.
	for (String a : annotations) {
	    numberOfAnnotations++;
	    annotationList.add(a);
	}
	NameGroupedBarInfo nameGroupedBarInfo = new NameGroupedBarInfo();
	nameGroupedBarInfo.setNumberOfGroups(numberOfAnnotations);
	nameGroupedBarInfo.setNumberOfBarsPerGroup(nameGroupedDataSets.size());
	nameGroupedBarInfo.setGroupNames(annotationList);
	return nameGroupedBarInfo;
    }

    /**
     * Returns the data set's full result set, loading and merging all pages on a cache miss, or
     * null when it has no data URL. The cache key is computed from the first request's parameters
     * before paging changes them.
     */
    public static ResultSet getResultSet(IShapeDataCache shapeDataCache, DataSet dataset)
	    throws IOException {
	String url = dataset.getDataUrl();
	if (url == null) {
	    return null;
	}
	PrevNext prevNext = dataset.getPrevNext();
	Double min = dataset.getMin();
	Double to = dataset.getMax();
	TimeZone timeZone = dataset.getTimeZone();
	DataMapping mapping = dataset.getDataMapping();

	// The key includes prevNext, from, to, time zone and locale, but not the data mapping or shape
	// name that the real request adds.
	String rawUrl = getRawDataSetURL(shapeDataCache, url, min, to, timeZone, prevNext);
	ResultSet r = (ResultSet) shapeDataCache.getData(rawUrl);
	if (null != r)
	    return r;

	r = loadResultSetInner(shapeDataCache, dataset, url, min, to, timeZone, prevNext,
		mapping);

	// Load additional data up to the total amount of data points -
	// if it became necessary due to a paging limit.
	Integer total = r.getResultInfo().getTotal();
	// Paging goes on while the known total exceeds the loaded count, or while the total is
	// negative. For example, total 2500 with 1000 points loaded requests another page.
	while (total != null && (total.intValue() < 0 || r.getData().length < total.intValue())) {
	    // Follow-up pages drop the left part of prevNext: LEFT becomes none and BOTH becomes
	    // RIGHT, so only the first request carries it.
	    if (prevNext != null) {
		if (prevNext == PrevNext.LEFT) {
		    prevNext = null;
		} else if (prevNext == PrevNext.BOTH) {
		    prevNext = PrevNext.RIGHT;
		}
	    }
	    // The next page starts at the largest first-component value loaded so far. mergeResultSet
	    // drops the repeated boundary point.
	    min = r.getResultInfo().getComponents()[0].getMax();
	    ResultSet r2 = loadResultSetInner(shapeDataCache, dataset, url, min, to, timeZone,
		    prevNext, mapping);
	    int loaded = r.getData().length;
	    mergeResultSet(r, r2);
	    total = r.getResultInfo().getTotal();
	    // A page that brings no new point would be asked for again and again.
	    if (r.getData().length == loaded)
		break;
	}

	// Store result set in the fetched data cache
	shapeDataCache.setData(rawUrl, r);
	return r;
    }

    /**
     * Same paging and caching as the DataSet variant, but only the first URL is used, with no
     * prevNext and no data mapping.
     */
    public static ResultSet getResultSet(IShapeDataCache shapeDataCache, GeoDataSet geoDataSet)
	    throws IOException {
	List<String> urls = geoDataSet.getUrls();
	String url = urls != null && urls.size() > 0 ? urls.get(0) : null;
	if (url == null) {
	    return null;
	}
	// prevNext is not used for geo data sets
	PrevNext prevNext = null;
	Double min = geoDataSet.getMin();
	Double to = geoDataSet.getMax();
	TimeZone timeZone = geoDataSet.getTimeZone();

	String rawUrl = getRawDataSetURL(shapeDataCache, url, min, to, timeZone, prevNext);
	ResultSet r = (ResultSet) shapeDataCache.getData(rawUrl);
	if (null != r)
	    return r;

	r = loadResultSetInner(shapeDataCache, geoDataSet, url, min, to, timeZone, prevNext,
		null);
	// Load additional data up to the total amount of data points -
	// if it became necessary due to a paging limit.
	Integer total = r.getResultInfo().getTotal();
	while (total != null && (total.intValue() < 0 || r.getData().length < total.intValue())) {
	    if (prevNext != null) {
		if (prevNext == PrevNext.LEFT) {
		    prevNext = null;
		} else if (prevNext == PrevNext.BOTH) {
		    prevNext = PrevNext.RIGHT;
		}
	    }
	    min = r.getResultInfo().getComponents()[0].getMax();
	    ResultSet r2 = loadResultSetInner(shapeDataCache, geoDataSet, url, min, to, timeZone,
		    prevNext, null);
	    int loaded = r.getData().length;
	    mergeResultSet(r, r2);
	    total = r.getResultInfo().getTotal();
	    if (r.getData().length == loaded)
		break;
	}
	// Store result set in the fetched data cache
	shapeDataCache.setData(rawUrl, r);
	return r;
    }

    /**
     * Builds the cache key: the data URL plus prevNext, from, to, tz and locale query parameters,
     * with from and to formatted by the cache. The locale is always added, so cached results are
     * kept apart per locale.
     */
    private static String getRawDataSetURL(IShapeDataCache shapeDataCache, String url, Double from,
	    Double to, TimeZone timeZone, PrevNext prevNext) {
	if (prevNext != null)
	    url = UrlHelper.appendQueryParameterToUrl(url, "prevNext", prevNext.toString());
	if (from != null) {
	    String minString = shapeDataCache.formatForUrl(from);
	    url = UrlHelper.appendQueryParameterToUrl(url, "from", minString);
	}
	if (to != null) {
	    String maxString = shapeDataCache.formatForUrl(to);
	    url = UrlHelper.appendQueryParameterToUrl(url, "to", maxString);
	}
	if (timeZone != null)
	    url = UrlHelper.appendQueryParameterToUrl(url, "tz", timeZone.getID());
	String localeString = shapeDataCache.getLocaleForUrl();
	url = UrlHelper.appendQueryParameterToUrl(url, "locale", localeString);
	return url;
    }

    /**
     * Fetches one page as JSON and parses it with Gson into a ResultSet. A blank URL, an I/O
     * failure or a parse failure all surface as an IOException that names the URL.
     */
    private static ResultSet loadResultSetInner(IShapeDataCache shapeDataCache, AbstrShape dataset,
	    String url, Double from, Double to, TimeZone timeZone, PrevNext prevNext,
	    DataMapping mapping) throws IOException {
	if (url == null || url.trim().length() == 0)
	    throw new IOException("DataSet [" + dataset.getId()
		    + "] has no url, this is not allowed when printing to pdf.");
	if (prevNext != null)
	    url = UrlHelper.appendQueryParameterToUrl(url, "prevNext", prevNext.toString());
	if (from != null) {
	    String minString = shapeDataCache.formatForUrl(from);
	    url = UrlHelper.appendQueryParameterToUrl(url, "from", minString);
	}
	if (to != null) {
	    String maxString = shapeDataCache.formatForUrl(to);
	    url = UrlHelper.appendQueryParameterToUrl(url, "to", maxString);
	}
	if (timeZone != null)
	    url = UrlHelper.appendQueryParameterToUrl(url, "tz", timeZone.getID());
	if (mapping != null)
	    url = UrlHelper.appendQueryParameterToUrl(url, "dataMapping", mapping
		    .toString());
	// The request also carries the data mapping and the runtime class name of the shape; neither
	// is part of the cache key.
	url = UrlHelper.appendQueryParameterToUrl(url, "shapeName", dataset.getClass().getName());
	String localeString = shapeDataCache.getLocaleForUrl();
	url = UrlHelper.appendQueryParameterToUrl(url, "locale", localeString);

	log.info("Loading result set from URL [{}]...", url);
	try {
		long beforeMillis = System.currentTimeMillis();
	    ResultSet r;
	    // The stream is opened through the cache for the shape's "dataUrl" property and read as
	    // UTF-8. try-with-resources closes both reader and stream even when parsing fails.
	    try (InputStream is = shapeDataCache.openUrlForShapeAndProp(dataset, "dataUrl", url); InputStreamReader reader = new InputStreamReader(is, "UTF-8")) {
		Gson gson = new Gson();
		r = gson.fromJson(reader, ResultSet.class);
	    }
	    if (queryLog.isDebugEnabled()) {
	    	long afterMillis = System.currentTimeMillis();
	    	double seconds = new Double(afterMillis - beforeMillis) / 1000.0;
	    	queryLog.debug("loadResultSetInner needed [" + seconds + "s], url [" + url
	    			+"]");
	    }

	    log.info("Successfully loaded [{}] data points from URL [{}]...", Integer
		    .valueOf(r.getData().length), url);
	    return r;
	} catch (IOException e) {
	    throw new IOException("Error loading data from URL [" + url + "]", e);
	} catch (HttpError error) {
	    // An HTTP error whose status is in the cache's acceptable list turns into an empty result
	    // instead of a failure, and any other status is rethrown.
	    if (shapeDataCache.getAcceptableHttpErrors().contains(error.getStatus())) {
		ResultSet empty = new ResultSet();
		empty.setData(new DataPoint[0]);
		empty.setVersion(1);
		// The empty result leaves total unset, so the paging loop in getResultSet does not start,
		// and its empty component array contributes nothing to range scans.
		ResultInfo resultInfo = new ResultInfo();
		resultInfo.setComponents(new ComponentInfo[0]);
		resultInfo.setProperties(new ResultProperty[0]);
		empty.setResultInfo(resultInfo);
		return empty;
	    } else {
		throw error;
	    }
	} catch (JsonParseException e) {
	    throw new IOException("Error parsing data from URL [" + url + "]", e);
	}
    }

    /**
     * Widens each component range of original to cover toappend, then appends the data. A
     * component that toappend lacks (an empty page) stays as it is. This assumes that points carry
     * a first V value.
     */
    private static void mergeResultSet(ResultSet original, ResultSet toappend) {
	ResultInfo ri1 = original.getResultInfo();
	ResultInfo ri2 = toappend.getResultInfo();
	ComponentInfo[] c1 = ri1.getComponents();
	ComponentInfo[] c2 = ri2.getComponents();
	for (int i = 0; i < c1.length && i < c2.length; i++) {
	    // Widen the component ranges so that they cover both result sets.
	    if (c1[i].getMin() == null
		    || (c2[i].getMin() != null && c2[i].getMin().doubleValue() < c1[i].getMin()
			    .doubleValue())) {
		c1[i].setMin(c2[i].getMin());
	    }
	    if (c1[i].getMax() == null
		    || (c2[i].getMax() != null && c2[i].getMax().doubleValue() > c1[i].getMax()
			    .doubleValue())) {
		c1[i].setMax(c2[i].getMax());
	    }
	}
	// A known non-negative total in the original is kept, and only a missing or negative one is
	// replaced by the page's value.
	if (ri1.getTotal() == null || ri1.getTotal().intValue() < 0) {
	    ri1.setTotal(ri2.getTotal());
	}
	if (original.getData() == null || original.getData().length == 0) {
	    original.setData(toappend.getData());
	} else {
	    if (toappend.getData() != null && toappend.getData().length > 0) {
		int i0 = 0;
		// Pages overlap at the boundary, because the next page starts at the previous maximum. For
		// example, if the original ends at x 99.5 and the page starts at 99.5, that first point is
		// skipped.
		if (original.getData()[original.getData().length - 1].getV()[0]
			.equals(toappend.getData()[0].getV()[0])) {
		    i0++;
		}
		// A page that holds only the duplicate point adds nothing. The caller's length check then
		// ends the paging loop.
		if (i0 < toappend.getData().length) {
		    DataPoint[] nd = new DataPoint[original.getData().length
			    + toappend.getData().length - i0];
		    System.arraycopy(original.getData(), 0, nd, 0, original.getData().length);
		    System.arraycopy(toappend.getData(), i0, nd, original.getData().length,
			    toappend.getData().length - i0);
		    original.setData(nd);
		}
	    }
	}
    }

    /**
     * Collects the overall x min and max over all data sets of the graph, ignoring null bounds. It
     * returns nulls when nothing is found, and the caller then falls back.
     */
    private static Pair<Double, Double> getDataSetRangeForXAxis(
	    IShapeDataCache shapeDataCache, Graph graph)
	    throws IOException {
	Double rmin = null;
	Double rmax = null;
	for (int j = 0; j < graph.getDataSets().size(); j++) {
	    final DataSet ds = graph.getDataSets().get(j);
	    final ResultSet rs = getResultSet(shapeDataCache, ds);
	    if (rs != null) {
		final ResultInfo ri = rs.getResultInfo();
		if (ds.getDataMapping() == DataMapping.PARAMETRIZED) {
		    // Parametrized data use odd components that have a following component, taken as the x
		    // of each x/y pair. With 5 components, indices 1 and 3 are scanned.
		    for (int ic = 1; ic + 1 < ri.getComponents().length; ic += 2) {
			if (ri.getComponents()[ic].getMin() != null
				&& (rmin == null || ri.getComponents()[ic].getMin() < rmin)) {
			    rmin = ri.getComponents()[ic].getMin();
			}
			if (ri.getComponents()[ic].getMax() != null
				&& (rmax == null || ri.getComponents()[ic].getMax() > rmax)) {
			    rmax = ri.getComponents()[ic].getMax();
			}
		    }
		} else {
		    /*
		     * NOTE: in contrast to y axis data sets flagged as secondary
		     * are not ignored here.
		     */
		    if (ri.getComponents().length > 0) {
			// For every other mapping, component 0 holds x.
			if (ri.getComponents()[0].getMin() != null
				&& (rmin == null || ri.getComponents()[0].getMin() < rmin)) {
			    rmin = ri.getComponents()[0].getMin();
			}
			if (ri.getComponents()[0].getMax() != null
				&& (rmax == null || ri.getComponents()[0].getMax() > rmax)) {
			    rmax = ri.getComponents()[0].getMax();
			}
		    }
		}
	    }
	}
	return new Pair<Double, Double>(rmin, rmax);
	
    }

    /**
     * Collects the y min and max of every component routed to the given ordinate, defaulting to -1
     * and 1 when none is found. Secondary result sets count only when no non-secondary set was
     * loaded.
     */
    public static Pair<Double, Double> getDataSetRangeForYAxis(
	    IShapeDataCache shapeDataCache, Graph graph, int ordinateIndex)
	    throws IOException {
	Double rmin = null;
	Double rmax = null;
	List<DataSet> dataSets = graph.getDataSets();
	List<ResultSet> resultSets = new ArrayList<ResultSet>();
	for (int dataSetIndex = 0; dataSetIndex < dataSets.size(); dataSetIndex++) {
	    final DataSet dataSet = dataSets.get(dataSetIndex);
	    final ResultSet resultSet = getResultSet(shapeDataCache, dataSet);
	    resultSets.add(resultSet);
	}
	// Check whether there is any non-secondary data set,
	// so that all data sets with a secondary flag
	// can be ignored.
	boolean anyNonSecondary = false;
	// A result set with no secondary flag counts as non-secondary. If every loaded set is
	// secondary, none of them are skipped below.
	for (int n = 0; n < resultSets.size(); n++) {
	    ResultSet resultSet = resultSets.get(n);
	    if (resultSet != null) {
		final ResultInfo resultInfo = resultSet.getResultInfo();
		anyNonSecondary = anyNonSecondary || resultInfo.getSecondary() == null
			|| !resultInfo.getSecondary().booleanValue();
	    }
	}
	// getResultSet is called again for each data set, and the first pass has already filled the
	// cache with these results.
	for (int j = 0; j < graph.getDataSets().size(); j++) {
	    final DataSet ds = graph.getDataSets().get(j);
	    final ResultSet rs = getResultSet(shapeDataCache, ds);
	    if (rs != null) {
		final ResultInfo resultInfo = rs.getResultInfo();
		if (anyNonSecondary && resultInfo.getSecondary() != null
			&& resultInfo.getSecondary().booleanValue()) {
		    continue;
		}
		final ResultInfo ri = rs.getResultInfo();
		if (ds.getDataMapping() == DataMapping.PARAMETRIZED) {
		    // Parametrized y values sit at components 2, 4, 6 and so on, and (ic − 2) / 2 numbers
		    // the pairs. For example, ic 4 is pair 1, which is checked against the target
		    // ordinates.
		    for (int ic = 2; ic < ri.getComponents().length; ic += 2) {
			if (checkTargetOrdinate(ds.getTargetOrdinates(),
				(ic - 2) / 2, ordinateIndex)) {
			    if (ri.getComponents()[ic].getMin() != null
				    && (rmin == null || ri.getComponents()[ic]
					    .getMin() < rmin)) {
				rmin = ri.getComponents()[ic].getMin();
			    }
			    if (ri.getComponents()[ic].getMax() != null
				    && (rmax == null || ri.getComponents()[ic]
					    .getMax() > rmax)) {
				rmax = ri.getComponents()[ic].getMax();
			    }
			}
		    }
		} else {
		    for (int ic = 1; ic < ri.getComponents().length; ic++) {
                        int i;
                        if (ds.getDataMapping() == DataMapping.MINMAX)
                            i = (ic - 1) / 2;

			int io;
			// With MINMIDMAX, three components form one series, so components 1–3 map to series 0
			// and 4–6 to series 1. Other mappings treat each component from index 1 on as its own
			// series.
			if (ds.getDataMapping() == DataMapping.MINMIDMAX) {
			    io = (ic - 1) / 3;
			} else {
			    io = ic - 1;
			}
			if (checkTargetOrdinate(ds.getTargetOrdinates(), io, ordinateIndex)) {
			    if (ri.getComponents()[ic].getMin() != null
				    && (rmin == null || ri.getComponents()[ic]
					    .getMin() < rmin)) {
				rmin = ri.getComponents()[ic].getMin();
			    }
			    if (ri.getComponents()[ic].getMax() != null
				    && (rmax == null || ri.getComponents()[ic]
					    .getMax() > rmax)) {
				rmax = ri.getComponents()[ic].getMax();
			    }
			}
		    }
		}
	    }
	}
	if (rmin == null)
	    rmin = Double.valueOf(-1);
	if (rmax == null)
	    rmax = Double.valueOf(1);
	return new Pair<Double, Double>(rmin, rmax);
    }

    /**
     * Maps series index i cyclically onto the target ordinate list. For example, targets {0, 1}
     * send series 2 to to[0] = 0. Without targets, only ordinate 0 matches.
     */
    public static final boolean checkTargetOrdinate(int[] to, int i, int curi) {
	if (to != null && to.length > 0) {
	    return curi == to[i % to.length];
	} else {
	    return curi == 0;
	}
    }
	
    /**
     * Returns the first target ordinate, or 0 when the list is null or empty.
     */
    private static Integer getTargetOrdinateIndex(DataSet dataSet) {
	int[] targetOrdinateIndices = dataSet.getTargetOrdinates();
	Integer targetOrdinateIndex = targetOrdinateIndices != null
		&& targetOrdinateIndices.length > 0 ? Integer
		.valueOf(targetOrdinateIndices[0]) : Integer.valueOf(0);
	return targetOrdinateIndex;
    }

    /**
     * Returns null when the target index is past the graph's ordinate list.
     */
    private static Axis getTargetOrdinate(Graph graph, DataSet dataSet) {
	Integer targetOrdinateIndex = getTargetOrdinateIndex(dataSet);
	List<Axis> ordinates = graph.getOrdinates();
	Axis targetOrdinate = targetOrdinateIndex.intValue() < ordinates.size() ? ordinates
		.get(targetOrdinateIndex.intValue())
		: null;
        return targetOrdinate;
    }
}
