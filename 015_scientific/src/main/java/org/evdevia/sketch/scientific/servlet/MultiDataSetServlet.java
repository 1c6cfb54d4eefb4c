/*
 * Serves a GET request that bundles several data-set queries, sends each to the registered
 * IDataSetServlet whose service name is the longest prefix of its path, and returns one merged
 * ResultSet as JSON. Request parameters are split per call index into CallInfo objects, common
 * parameters are appended to every call, and callService runs the calls in index order. Each call
 * renumbers its points' property indices into a merged key list, so assembleResultSets can build
 * one property array that those indices still match. A NoSuchElementException is answered by a
 * delayed redirect carrying a raised retry counter, up to maxPoolRetries.
 */
package org.evdevia.sketch.scientific.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultProperty;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.svc.api.ServiceRegistry;
import org.evdevia.util.http.CompressionHelper;
import org.evdevia.util.http.ResponseHelper;
import org.evdevia.util.http.UrlHelper;
import org.evdevia.util.http.sec.LoginRequiredException;
import org.evdevia.util.lang.Pair;
import org.evdevia.util.osgi.ServiceMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultiDataSetServlet extends HttpServlet {
    private static final long serialVersionUID = -7407845703796352608L;

    private static final Logger log = LoggerFactory.getLogger(MultiDataSetServlet.class);

    /**
     * Service name to IDataSetServlet, kept current by the registry listeners set up in the
     * constructor; doGet reads its keys fresh on each request.
     */
    private ServiceMap dataSetServletServiceMap;

    /**
     * Milliseconds checkRetry sleeps before redirecting a request for another try.
     */
    private long waitForPoolTimeout;

    /**
     * Largest value of the retry query parameter at which a request is still redirected; at or
     * above it the client gets 503.
     */
    private int maxPoolRetries;

    /**
     * Dispatches to the IDataSetServlet services of the registry, each under its service name,
     * as they come and go.
     */
    public MultiDataSetServlet(ServiceRegistry serviceRegistry, long waitForPoolTimeout, int maxPoolRetries) {
        final ServiceMap serviceMap = new ServiceMap();
        // The add and remove listeners use the same NAME_KEY property, so a service that goes away
        // drops out under the name it was added with.
        serviceRegistry.listenAll(IDataSetServlet.class,
                (service, props) -> serviceMap.putService(props.get(ServiceRegistry.NAME_KEY), service),
                (service, props) -> serviceMap.removeService(props.get(ServiceRegistry.NAME_KEY)));
        setDataSetServletServiceMap(serviceMap);
        setWaitForPoolTimeout(waitForPoolTimeout);
        setMaxPoolRetries(maxPoolRetries);
    }

    public void setDataSetServletServiceMap(ServiceMap dataSetServletServiceMap) {
        this.dataSetServletServiceMap = dataSetServletServiceMap;
    }

    public void setWaitForPoolTimeout(long waitForPoolTimeout) {
        this.waitForPoolTimeout = waitForPoolTimeout;
    }

    public void setMaxPoolRetries(int maxPoolRetries) {
        this.maxPoolRetries = maxPoolRetries;
    }

    /**
     * One sub-request: the path left after the service-key prefix, and the name/value pairs passed
     * to that service.
     */
    private static class CallInfo {
        private String path;
        private List<Pair<String, String>> parameters;

        /**
         * Starts with an empty mutable list, which extractParameters and extractCommonParameters
         * then append to.
         */
        private CallInfo(String path) {
            this.path = path;
            this.parameters = new ArrayList<Pair<String, String>>();
        }

        private String getPath() {
            return path;
        }

        private void setPath(String path) {
            this.path = path;
        }

        private List<Pair<String, String>> getParameters() {
            return parameters;
        }

        /**
         * Stores the reference, not a copy, so doGet's inner CallInfo shares the list of the outer
         * one.
         */
        private void setParameters(List<Pair<String, String>> parameters) {
            this.parameters = parameters;
        }

        private void addParameter(String parameterName, String parameterValue) {
            this.parameters.add(new Pair<String, String>(parameterName, parameterValue));
        }
    }

    /**
     * Parses the indexed calls, runs each against its service, and writes the merged result;
     * failures become a retry redirect, a 401 or a 500.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        if (log.isDebugEnabled())
            log.debug("Called MultiDataSetServlet.doGet");

        String url = req.getRequestURI() + "?" + req.getQueryString();

        // One value per name: for a repeated parameter getParameter yields only its first value.
        Map<String, String> params = new HashMap<String, String>();
        Enumeration keys = req.getParameterNames();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            String value = req.getParameter((String) key);
            params.put((String) key, value);
        }

        // Paths must be read first, because extractParameters adds to the CallInfo entries this
        // creates, and the common parameters are appended after each call's own ones.
        SortedMap<Integer, CallInfo> indexToCallInfo = extractPaths(params);
        extractParameters(indexToCallInfo, params);
        extractCommonParameters(indexToCallInfo, params);
        // sort service keys: longest keys come first
        List<String> readOnlyServiceKeys = dataSetServletServiceMap.getServiceKeys();
        List<String> serviceKeys = new ArrayList<String>();
        serviceKeys.addAll(readOnlyServiceKeys);
        // Longest first makes the most specific prefix win: with keys "/a" and "/a/b", path
        // "/a/b/c" goes to "/a/b" with inner path "/c", not to "/a".
        serviceKeys.sort(new Comparator<String>() {
            @Override
            public int compare(String keyOne, String keyTwo) {
                return keyTwo.length() - keyOne.length();
            }
        });

        // Stays null if a failure comes before the stream is set up, and is then passed as null to
        // the error senders below.
        OutputStream outputStream = null;
        try {
            List<DataPoint> dataPoints = new ArrayList<DataPoint>();
            List<ResultInfo> resultInfos = new ArrayList<ResultInfo>();
            ResultSet resultSet;

            // The TreeMap walks indices in ascending order, so data points and result infos are
            // collected in that order and the first call's component infos seed the merge.
            for (Integer index : indexToCallInfo.keySet()) {
                CallInfo callInfo = indexToCallInfo.get(index);
                String path = callInfo.getPath();

                if (log.isDebugEnabled())
                    log.debug("Processing index [" + index + "] with path [" + path + "]");

                boolean serviceFound = false;
                for (String serviceKey : serviceKeys) {
                    if (!path.startsWith(serviceKey))
                        continue;

                    // The matched key is cut off, so the service sees only the rest of the path.
                    CallInfo innerCallInfo = new CallInfo(callInfo.getPath().substring(serviceKey.length()));
                    innerCallInfo.setParameters(callInfo.getParameters());

                    if (log.isDebugEnabled())
                        log.debug("Found service registration [" + serviceKey + "], will call corresponding servlet.");

                    callService(req, serviceKey, innerCallInfo, dataPoints, resultInfos);

                    serviceFound = true;

                    break;
                }

                // This RuntimeException is caught by the Throwable handler below and answered with
                // 500.
                if (!serviceFound)
                    throw new RuntimeException("Did not find a service to call for path [" + path + "]; maybe the desired servlet doesn't implement interface " + IDataSetServlet.class.getSimpleName() + "?");
            }

            resultSet = assembleResultSets(dataPoints, resultInfos);

            ResponseHelper.setNoCacheHeaders(resp);
            resp.setContentType("application/json");
            outputStream = CompressionHelper.setupResponseOutputStream(req, resp);
            // The writer wraps the possibly compressed stream, and flush must come before
            // finishOutputStream so no buffered JSON is lost.
            OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "UTF-8");
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            JsonWriter writer = new JsonWriter(outputWriter);
            writer.setIndent("    ");
            gson.toJson(resultSet, ResultSet.class, writer);
            writer.flush();
            CompressionHelper.finishOutputStream(outputStream);
        } catch (NoSuchElementException e) {
            checkRetry(log, req, resp, waitForPoolTimeout, maxPoolRetries);
        } catch (LoginRequiredException e) {
            log.error("Data Request for URL [" + url + "] requires a user being logged on from login URL [{}].", e.getLoginUrl());
            // The login URL goes to the client in this header next to the 401.
            resp.setHeader("X-HTTP-util-login-url", e.getLoginUrl());
            CompressionHelper.sendError(resp, outputStream, HttpServletResponse.SC_UNAUTHORIZED, "No user logged on.");
        } catch (Throwable t) {
            log.error("Data Request for URL [" + url + "] failed", t);
            CompressionHelper.sendError(resp, outputStream, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Internal Server Error", t);
        }
    }

    /**
     * Maps each index N of a parameter named upN to a new CallInfo whose path is that parameter's
     * value, e.g. up3=/x/y gives 3 -> path "/x/y".
     */
    private SortedMap<Integer, CallInfo> extractPaths(Map<String, String> params) {
        SortedMap<Integer, CallInfo> indexToCallInfo = new TreeMap<Integer, CallInfo>();

        Pattern pattern = Pattern.compile("^up\\d+");
        for (String paramName : params.keySet()) {
            String paramValue = params.get(paramName);

            Matcher matcher = pattern.matcher(paramName);
            if (matcher.find() && matcher.start() == 0) {
                // Drops the two letters "up" and parses the rest as the index.
                String indexString = paramName.substring(2);
                int index = Integer.parseInt(indexString);

                indexToCallInfo.put(index, new CallInfo(paramValue));
            }
        }

        return indexToCallInfo;
    }

    private void extractParameters(SortedMap<Integer, CallInfo> indexToCallInfo, Map<String, String> params) {
        // Names like "up0" do not match here, since "p" is not a digit, so path parameters are not
        // also taken as call parameters.
        Pattern pattern = Pattern.compile("^u\\d+");
        for (String assembledParamName : params.keySet()) {
            String paramValue = params.get(assembledParamName);

            Matcher matcher = pattern.matcher(assembledParamName);
            if (matcher.find() && matcher.start() == 0) {
                // For "u12station" the digits give index 12 and the rest, "station", is the
                // parameter name passed to the service.
                String indexString = assembledParamName.substring(1, matcher.end());
                String paramName = assembledParamName.substring(matcher.end());
                int index = Integer.parseInt(indexString);

                // Relies on an upN parameter for the same index having already created this entry.
                CallInfo callInfo = indexToCallInfo.get(index);
                callInfo.addParameter(paramName, paramValue);
            }
        }
    }

    /**
     * Appends the same seven shared parameters to every call; a parameter absent from the request
     * is still added, with a null value.
     */
    private void extractCommonParameters(SortedMap<Integer, CallInfo> indexToCallInfo, Map<String, String> params) {
        String locale = params.get("locale");
        String timeZone = params.get("tz");
        String from = params.get("from");
        String to = params.get("to");
        String prevNext = params.get("prevNext");
        String shapeName = params.get("shapeName");
        String dataMapping = params.get("dataMapping");

        for (CallInfo callInfo : indexToCallInfo.values()) {
            List<Pair<String, String>> currParams = callInfo.getParameters();
            currParams.add(new Pair("locale", locale));
            // The request name "tz" is passed on to services as "timeZone".
            currParams.add(new Pair("timeZone", timeZone));
            currParams.add(new Pair("from", from));
            currParams.add(new Pair("to", to));
            currParams.add(new Pair("prevNext", prevNext));
            currParams.add(new Pair("shapeName", shapeName));
            currParams.add(new Pair("dataMapping", dataMapping));
            callInfo.setParameters(currParams);
        }
    }

    /**
     * Queries one service and appends its points and result info to the shared lists, renumbering
     * the points' property indices to the merged key list.
     */
    private void callService(HttpServletRequest request, String serviceKey, CallInfo callInfo, List<DataPoint> dataPoints, List<ResultInfo> resultInfos) {
        String path = callInfo.getPath();
        List<Pair<String, String>> parameters = callInfo.getParameters();

        IDataSetServlet servlet = (IDataSetServlet) dataSetServletServiceMap.getService(serviceKey);
        ResultSet resultSet = servlet.queryResultSet(request, path, parameters);

        DataPoint currDataPoints[] = resultSet.getData();
        // Added before the keys are gathered, so the current call's own property keys are part of
        // the list built next.
        resultInfos.add(resultSet.getResultInfo());
        // A point's props index the properties of its own call; they are re-indexed to the merged
        // properties, which hold each key once, in the order the keys first came.
        List<String> keys = new ArrayList<String>();
        // Rebuilt from every result info so far, in order, so keys of earlier calls keep their
        // positions and points already renumbered stay valid. Example: call 1 has [a, b], call 2
        // has [b, c]; keys become [a, b, c].
        for (ResultInfo resultInfo : resultInfos) {
            for (int z = 0; resultInfo.getProperties() != null && z < resultInfo.getProperties().length; z++) {
                if (!keys.contains(resultInfo.getProperties()[z].getKey()))
                    keys.add(resultInfo.getProperties()[z].getKey());
            }
        }
        ResultProperty currResultProperties[] = resultSet.getResultInfo().getProperties();
        for (DataPoint dataPoint : currDataPoints) {
            // Renumbers the point's own props array in place: with the keys above, call 2's index
            // 0 (b) becomes 1 and index 1 (c) becomes 2.
            for (int z = 0; dataPoint.getProps() != null && z < dataPoint.getProps().length; z++)
                dataPoint.getProps()[z] = keys.indexOf(currResultProperties[dataPoint.getProps()[z]].getKey());
            dataPoints.add(dataPoint);
        }
    }

    /**
     * Builds one version-1 ResultSet from all collected points and a single ResultInfo merged from
     * every call's info; with no calls it has empty data, empty label, no components and total 0.
     */
    private ResultSet assembleResultSets(List<DataPoint> dataPoints, List<ResultInfo> resultInfos) {
        ResultSet resultSet = new ResultSet();
        resultSet.setVersion(1);
        resultSet.setData(dataPoints.toArray(new DataPoint[0]));

        // Aggregate components
        String label = "";
        String interpolationType = null;
        Boolean shouldDrawInfinityMarker = null;
        Boolean secondary = null;
        ComponentInfo componentInfos[] = new ComponentInfo[0];
        Map<String, String> resultPropertyKeyToLabel = new LinkedHashMap<String, String>();
        // Sum of all totals, a null total counting as 0.
        int total = 0;
        for (int n = 0; n < resultInfos.size(); n++) {
            ResultInfo currResultInfo = resultInfos.get(n);

            // Labels are joined with "; " and no trailing separator, e.g. "A" and "B" give "A; B".
            label = label + currResultInfo.getLabel() + (n < resultInfos.size() - 1 ? "; " : "");

            String currInterpolationType = currResultInfo.getInterpolationType();
            if (interpolationType != null && currInterpolationType != null && !currInterpolationType.equals(interpolationType))
                log.warn("While assembling ResultInfo: Interpolation types [" + interpolationType + "] and [" + currInterpolationType + "] don't match.");
            // Only a mismatch between two non-null values is logged; the last call's value always
            // wins, even if it is null.
            interpolationType = currInterpolationType;

            Boolean currShouldDrawInfinityMarker = currResultInfo.getShouldDrawInfinityMarker();
            if (shouldDrawInfinityMarker != null && currShouldDrawInfinityMarker != null && !Objects.equals(currShouldDrawInfinityMarker, shouldDrawInfinityMarker))
                log.warn("While assembling ResultInfo: ShouldDrawInfinityMarker [" + shouldDrawInfinityMarker + "] and [" + currShouldDrawInfinityMarker + "] don't match.");
            // just take the last shouldDrawInfinityMarker
            shouldDrawInfinityMarker = currShouldDrawInfinityMarker;

            Boolean currSecondary = currResultInfo.getSecondary();
            // Stays null until a call gives a non-null value; after that it is the AND of all
            // non-null values, so one false makes it false.
            if (secondary == null) {
                secondary = currSecondary;
            } else if (currSecondary != null) {
                secondary = secondary & currSecondary;
            }

            total += currResultInfo.getTotal() != null ? currResultInfo.getTotal() : 0;

            ComponentInfo currComponentInfos[] = currResultInfo.getComponents();
            // The first call's ComponentInfo objects are reused and changed in place for the
            // merged result.
            if (n == 0) {
                componentInfos = currComponentInfos;
            } else {
                if (componentInfos.length != currComponentInfos.length)
                    log.warn("While assembling ComponentInfos of ResultInfo: " + "Lengths of ComponentInfo arrays don't match ([" + componentInfos.length + "] vs. [" + currComponentInfos.length + "])");

                // Only positions present in both arrays are merged; components that later calls
                // have beyond the first call's length are dropped.
                for (int z = 0; z < componentInfos.length; z++) {
                    if (z < currComponentInfos.length) {
                        ComponentInfo componentInfo = componentInfos[z];
                        ComponentInfo currComponentInfo = currComponentInfos[z];

                        Double min = componentInfo.getMin();
                        Double max = componentInfo.getMax();
                        String tag = componentInfo.getTag();
                        String unit = componentInfo.getUnit();
                        Double currMin = currComponentInfo.getMin();
                        Double currMax = currComponentInfo.getMax();
                        String currTag = currComponentInfo.getTag();
                        String currUnit = currComponentInfo.getUnit();

                        // Nulls are skipped: min 2.0 and currMin 5.0 give 2.0, min null and
                        // currMin 5.0 give 5.0; max works the same way with the larger value.
                        componentInfo.setMin(min != null ? currMin != null ? new Double(Math.min(min.doubleValue(), currMin)) : min : currMin);
                        componentInfo.setMax(max != null ? currMax != null ? new Double(Math.max(max.doubleValue(), currMax)) : max : currMax);
                        // The first non-null tag is kept, and a differing later tag is only
                        // logged; units below follow the same rule.
                        if (tag == null)
                            tag = currTag;
                        else if (!tag.equals(currTag))
                            log.warn("While assembling ComponentInfos: Tags [" + tag + "] and [" + currTag + "] don't match.");
                        if (unit == null)
                            unit = currUnit;
                        else if (!unit.equals(currUnit))
                            log.warn("While assembling ComponentInfos: Units [" + unit + "] and [" + currUnit + "] don't match.");

                        componentInfo.setTag(tag);
                        componentInfo.setUnit(unit);
                    }
                }
            }

            // ResultProperty
            ResultProperty currResultProperties[] = currResultInfo.getProperties();
            if (currResultProperties != null) {
                for (int z = 0; z < currResultProperties.length; z++) {
                    ResultProperty currResultProperty = currResultProperties[z];
                    // A key first seen fixes its position in this LinkedHashMap, which matches
                    // callService's key order, while a later label for the same key replaces the
                    // earlier one.
                    resultPropertyKeyToLabel.put(currResultProperty.getKey(), currResultProperty.getLabel());
                }
            }
        }

        ResultInfo resultInfo = new ResultInfo();
        resultInfo.setLabel(label);
        resultInfo.setInterpolationType(interpolationType);
        resultInfo.setShouldDrawInfinityMarker(shouldDrawInfinityMarker);
        resultInfo.setSecondary(secondary);
        resultInfo.setComponents(componentInfos);
        resultInfo.setTotal(total);

        List<ResultProperty> resultProperties = new ArrayList<ResultProperty>();
        // Properties keep the order in which their keys first came, so the indices that data
        // points hold in props still name them.
        for (String propertyKey : resultPropertyKeyToLabel.keySet()) {
            String propertyLabel = resultPropertyKeyToLabel.get(propertyKey);

            ResultProperty newResultProperty = new ResultProperty();
            newResultProperty.setKey(propertyKey);
            newResultProperty.setLabel(propertyLabel);

            resultProperties.add(newResultProperty);
        }

        resultInfo.setProperties(resultProperties.toArray(new ResultProperty[0]));

        resultSet.setResultInfo(resultInfo);

        return resultSet;
    }

    /**
     * Redirects the client to the same URI with retry raised by one after sleeping waitTimeout ms,
     * or sends 503 once retry reaches maxRetries. Example: maxRetries 3, retry=2 redirects with
     * retry=3, and the next failure gets 503.
     */
    private static void checkRetry(Logger log, HttpServletRequest req, HttpServletResponse resp, long waitTimeout, int maxRetries) throws IOException {
        String url = req.getRequestURI() + "?" + req.getQueryString();
        Map<String, List<String>> q = UrlHelper.parseQuery(req.getQueryString());
        Integer retry_o = UrlHelper.getIntegerParameter(q, "retry");
        // A request with no retry parameter counts as retry 0.
        int retry = retry_o == null ? 0 : retry_o;
        if (retry < maxRetries) {
            log.error("Data Request for URL [{}] ran into an exhausted pool on retry no. [{}], resending the request in [{}ms]...", url, retry, waitTimeout);
            try {
                // Blocks the request thread for the whole wait; an interrupt ends the retries with
                // a 503.
                Thread.sleep(waitTimeout);
            } catch (InterruptedException e) {
                log.error("Wait for retry of data request for URL [{}] interrupted on retry no. [{}], finally giving up.", url, retry);
                resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "WISKI data access pool exhausted.");
                return;
            }
            ArrayList<String> rl = new ArrayList<String>();
            rl.add(String.valueOf(retry + 1));
            // Other query parameters are kept, so the redirect repeats the same data request.
            if (q == null)
                q = new HashMap<String, List<String>>();
            q.put("retry", rl);
            resp.sendRedirect(req.getRequestURI() + "?" + assembleQuery(q));
        } else {
            log.error("Data Request for URL [{}] ran into an exhausted pool on retry no. [{}], cancelling request, because maximal retry counter has been reached.", url, retry);
            resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "WISKI data access pool exhausted.");
        }
    }

    /**
     * Rebuilds a query string from the parsed map, UTF-8 encoding keys and values and repeating a
     * key for each of its values; null or empty input gives null.
     */
    private static String assembleQuery(Map<String, List<String>> q) {
        if (q == null || q.isEmpty())
            return null;

        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, List<String>> e : q.entrySet()) {
            String key = UrlHelper.encodeUtf8(e.getKey());
            for (String v : e.getValue()) {
                // A null value is written as the bare key with no "=".
                String value = v == null ? null : UrlHelper.encodeUtf8(v);
                if (sb.length() > 0)
                    sb.append('&');
                sb.append(key);
                if (value != null) {
                    sb.append("=");
                    sb.append(value);
                }
            }
        }
        return sb.toString();
    }
}
