package org.evdevia.sketch.pdf.scientific;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.SketchDateFormat;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.pdf.entities.AbstrEntitiesRenderer;
import org.evdevia.sketch.pdf.entities.IPdfRenderContext;
import org.evdevia.sketch.pdf.scientific.helpers.RenderProperties;
import org.evdevia.sketch.pdf.scientific.util.DisplayRuleMatcher;
import org.evdevia.sketch.pdf.scientific.util.GeoRefHelper;
import org.evdevia.sketch.pdf.scientific.util.GraphHelper;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.GeoDataSet;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.json.RemoteRichtextGsonFactory;
import org.evdevia.sketch.scientific.transform.TransformationFactory;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.shapes.base.GeoRefImageInfo;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.util.http.UrlHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScientificPdfRenderer implements ScientificShapeVisitor {
	private static final Logger log = LoggerFactory.getLogger(ScientificPdfRenderer.class);

	private static final Logger queryLog = LoggerFactory.getLogger("org.evdevia.sketch.pdf.scientific.ScientificPdfRenderer_queryLog");

	private final AbstrEntitiesRenderer bv;

	private final Map<String, List<RemoteRichtext>> richtextResultSets;

	/**
	 * Maps a cell id to the URL whose result set it loaded, so calculated cells can find data by
	 * cell id.
	 */
	private final Map<String, String> cellIdToUrl;

	/**
	 * Its t is the search key for data cells. NaN stands for no current time.
	 */
	private RemoteRichtext currentTime;

	private double p1X;
	private double p1Y;
	private double p2X;
	private double p2Y;

	protected List<RemoteRichtext> getRichtextResultSet(final DataUrlTableCell cell) throws IOException {
		String url = getDataUrlTableCellUrl(cell);
		return getRichtextResultSet(cell, url);
	}

	/**
	 * Results are cached per URL for the lifetime of this renderer, so each URL is fetched at most
	 * once. Cell ids are mapped to the URL only after a successful or tolerated load.
	 */
	protected List<RemoteRichtext> getRichtextResultSet(final DataUrlTableCell cell, final String url) throws IOException {
		List<RemoteRichtext> r = richtextResultSets.get(url);
		if (r != null) {
			return r;
		}
		log.info("Loading richtext result set from URL [{}]...", url);
		InputStream is = null;
		try {
			long beforeMillis = System.currentTimeMillis();
			is = bv.openUrlForShapeAndProp(cell, "content", url);
			InputStreamReader ir = new InputStreamReader(is, "UTF-8");
			final Gson gson = RemoteRichtextGsonFactory.getGson();
			r = gson.fromJson(ir, RemoteRichtextGsonFactory.LIST_TYPE);
			if (queryLog.isDebugEnabled()) {
				long afterMillis = System.currentTimeMillis();
				double seconds = (afterMillis - beforeMillis) / 1000.;
				queryLog.debug("getRichtextResultSet needed [" + seconds + "s], url [" + url + "]");
			}
			log.info("Successfully loaded [{}] richtext data points from URL [{}]...", r.size(), url);
		} catch (IOException e) {
			throw new IOException("Error loading richtext result set from URL [" + url + "]", e);
		} catch (JsonParseException e) {
			throw new IOException("Error parsing richtext result set from URL [" + url + "]", e);
		} catch (HttpError e) {
			// A tolerated HTTP status is cached as an empty list, so the URL is not requested
			// again and the cell shows no data.
			if (bv.getAcceptableHttpErrors() != null && bv.getAcceptableHttpErrors().contains(e.getStatus())) {
				log.warn("Ignoring HTTP error [" + e.getStatus() + "] when loading richtext result set from URL [" + url + "]");
				r = Collections.emptyList();
			} else {
				throw new IOException("HTTP Error loading richtext result set from URL [" + url + "]", e);
			}
		} finally {
			if (is != null) {
				is.close();
			}
		}
		richtextResultSets.put(url, r);
		cellIdToUrl.put(cell.getId(), url);
		return r;
	}

	/**
	 * Returns only the first value. It returns null when the name is absent or has no values.
	 */
	private static String getUniqueQueryParameter(final Map<String, List<String>> queryParameters, final String name) {
		if (queryParameters.containsKey(name)) {
			List<String> values = queryParameters.get(name);
			if (values.size() > 0) {
				return values.get(0);
			}
			return null;
		}
		return null;
	}

	/**
	 * Derives a result set from already loaded ones, using the formula, ref, refTwo, precision,
	 * factor and stepSize query parameters. It returns null, without caching, while a referenced
	 * cell's data is not loaded yet. A missing or unknown formula caches an empty list.
	 */
	private List<RemoteRichtext> calculateRichtextResultSet(final DataUrlTableCell cell, final String urlString) throws IOException {
		if (richtextResultSets.containsKey(urlString)) {
			return richtextResultSets.get(urlString);
		}
		int separatorIndex = urlString.indexOf('?');
		Map<String, List<String>> queryParameters;
		if (separatorIndex >= 0) {
			String queryString = urlString.substring(separatorIndex + 1);
			queryParameters = UrlHelper.parseQuery(queryString);
		} else {
			queryParameters = new HashMap<String, List<String>>();
		}
		String formula = getUniqueQueryParameter(queryParameters, "formula");
		String precisionString = getUniqueQueryParameter(queryParameters, "precision");
		// Two fraction digits is the default. A non-numeric precision throws
		// NumberFormatException.
		int precision = (precisionString != null ? Integer.parseInt(precisionString) : 2);
		if (formula != null && ("sum".equals(formula) || "delta".equals(formula) || "mult".equals(formula))) {
			String refCellId = getUniqueQueryParameter(queryParameters, "ref");
			// A ref cell id resolves only after that cell was loaded through getRichtextResultSet,
			// so referenced cells must be visited before the cells that compute from them.
			String refUrl = cellIdToUrl.get(refCellId);
			List<RemoteRichtext> refRichtexts = richtextResultSets.get(refUrl);
			if (refRichtexts == null) {
				return null;
			}
			List<RemoteRichtext> calculatedRichtexts = new ArrayList<RemoteRichtext>();
			// For sum, a single point holding the total is emitted, stamped with the first
			// reference timestamp.
			Double calcSum = 0.;
			Double aTimestamp = null;
			for (int n = 0; n < refRichtexts.size(); n++) {
				RemoteRichtext refRichtext = refRichtexts.get(n);
				Double calcValue = null;
				if (aTimestamp == null) {
					aTimestamp = refRichtext.getT();
				}
				// A null reference value aborts the whole calculation rather than skipping the
				// point.
				if (refRichtext.getValue() == null) {
					throw new IllegalArgumentException("No reference value given for url [" + urlString + "] and cell [" + cell.getId() + "]");
				}
				if ("mult".equals(formula)) {
					String factorString = getUniqueQueryParameter(queryParameters, "factor");
					// The factor is parsed for every point. If it is absent,
					// Double.parseDouble(null) throws a NullPointerException.
					Double factor = Double.parseDouble(factorString);
					calcValue = refRichtext.getValue() * factor;
				} else if ("sum".equals(formula)) {
					calcSum = calcSum + refRichtext.getValue();
				} else if ("delta".equals("delta")) {
					String stepSizeString = getUniqueQueryParameter(queryParameters, "stepSize");
					Integer stepSize = (stepSizeString == null ? 1 : Integer.parseInt(stepSizeString));
					// Only indices that are a nonzero multiple of stepSize produce a value. For
					// example, with stepSize 3 and ten points, n = 3, 6 and 9 give v3-v0, v6-v3
					// and v9-v6. A stepSize of 0 makes the modulo throw ArithmeticException.
					if (n < stepSize || n % stepSize != 0) {
						continue;
					}
					RemoteRichtext prevRefRichtext = refRichtexts.get(n - stepSize);
					calcValue = refRichtext.getValue() - prevRefRichtext.getValue();
				}
				if (calcValue != null) {
					pushCalculatedData(calcValue, refRichtext.getT(), calculatedRichtexts, precision);
				}
			}
			if ("sum".equals(formula)) {
				pushCalculatedData(calcSum, aTimestamp, calculatedRichtexts, precision);
			}
			richtextResultSets.put(urlString, calculatedRichtexts);
			return calculatedRichtexts;
		} else if (formula != null && "diff".equals(formula)) {
			String refCellId = getUniqueQueryParameter(queryParameters, "ref");
			String refUrl = cellIdToUrl.get(refCellId);
			String refTwoCellId = getUniqueQueryParameter(queryParameters, "refTwo");
			String refTwoUrl = cellIdToUrl.get(refTwoCellId);
			List<RemoteRichtext> refRichtexts = richtextResultSets.get(refUrl);
			List<RemoteRichtext> refTwoRichtexts = richtextResultSets.get(refTwoUrl);
			if (refRichtexts == null || refTwoRichtexts == null) {
				return null;
			}
			List<RemoteRichtext> calculatedRichtexts = new ArrayList<RemoteRichtext>();
			for (int n = 0; n < refRichtexts.size(); n++) {
				RemoteRichtext refRichtext = refRichtexts.get(n);
				Double timeStamp = refRichtext.getT();
				RemoteRichtext refTwoRichtext = null;
				for (RemoteRichtext remoteRichtextTwo : refTwoRichtexts) {
					Double timeStampTwo = remoteRichtextTwo.getT();
					// Points are paired by timestamp within 1e-8, taking the first match in
					// refTwo. Ref points with no partner are dropped, and the output keeps ref's
					// order.
					if (Math.abs(timeStamp - timeStampTwo) < 1.e-8) {
						refTwoRichtext = remoteRichtextTwo;
						break;
					}
				}
				Double calcValue = (refRichtext != null && refTwoRichtext != null ? refRichtext.getValue() - refTwoRichtext.getValue() : null);
				if (calcValue != null) {
					pushCalculatedData(calcValue, refRichtext.getT(), calculatedRichtexts, precision);
				}
			}
			richtextResultSets.put(urlString, calculatedRichtexts);
			return calculatedRichtexts;
		}
		// The cached list and the returned list are separate instances.
		richtextResultSets.put(urlString, new ArrayList<RemoteRichtext>());
		return new ArrayList<RemoteRichtext>();
	}

	private void pushCalculatedData(final Double calcValue, final Double timestamp, final List<RemoteRichtext> calculatedRichtexts, final int precision) {
		// Only the displayed text is rounded, while setValue keeps the full double. For example,
		// 1234.5678 with precision 2 shows as "1,234.57" in an English locale.
		NumberFormat numberFormat = NumberFormat.getInstance(bv.getLocale());
		numberFormat.setMaximumFractionDigits(precision);
		String calcString = numberFormat.format(calcValue);
		final SimpleText calculatedRichtext = new SimpleText();
		calculatedRichtext.setText(calcString);
		RemoteRichtext calculatedRemoteRichtext = new RemoteRichtext();
		calculatedRemoteRichtext.setT(timestamp);
		calculatedRemoteRichtext.setValue(calcValue);
		calculatedRemoteRichtext.setRichtext(calculatedRichtext);
		// With a null prop key, getMatchingTableCellDisplayRule never matches, so calculated
		// points always use the cell's own styling.
		calculatedRemoteRichtext.setPropKey(null);
		calculatedRemoteRichtext.setPropLabel(null);
		calculatedRichtexts.add(calculatedRemoteRichtext);
	}

	public void visit(final RichtextTableCell cell) throws Exception {
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		if (cell.getContent() != null) {
			drawCellText(cell, cell.getContent());
		}
	}

	public void visit(final RichtextUrlTableCell cell) throws Exception {
		ITextEntity richtext = (cell.getContent() != null ? getRichtext(cell) : null);
		// The fill is drawn before the text so the text lies on top.
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		if (richtext != null) {
			drawCellText(cell, richtext);
		} else {
			drawCellText(cell, new SimpleText(getNotAvailableShort()));
		}
	}

	/**
	 * The first TableCellDisplayRule whose result property key equals propKey wins. A null propKey
	 * or a null rule list yields null.
	 */
	private static TableCellDisplayRule getMatchingTableCellDisplayRule(final List<AbstrDisplayRule> displayRules, final String propKey) {
		if (propKey != null) {
			for (int n = 0; displayRules != null && n < displayRules.size(); n++) {
				if (displayRules.get(n) instanceof TableCellDisplayRule && propKey.equals(displayRules.get(n).getResultPropertyKey())) {
					return (TableCellDisplayRule) displayRules.get(n);
				}
			}
		}
		return null;
	}

	private void paintNotAvailableCell(final AbstrTableCell<?> cell) throws Exception {
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		drawCellText(cell, new SimpleText(getNotAvailableShort()));
	}

	public void visit(final DataUrlTableCell cell) throws Exception {
		List<RemoteRichtext> resultSet = (cell.getContent() != null ? getRichtextResultSet(cell) : null);
		if (cell.getContent() != null && !Double.isNaN(currentTime.getT())) {
			String url = cellIdToUrl.get(cell.getId());
			List<RemoteRichtext> rs = getRichtextResultSet(cell, url);
			if (rs == null) {
				paintNotAvailableCell(cell);
			} else {
				// Let's do a binary search
				int ip = Collections.binarySearch(resultSet, currentTime, new Comparator<RemoteRichtext>() {
					@Override
					public int compare(final RemoteRichtext first, final RemoteRichtext second) {
						return first.getT().compareTo(second.getT());
					}
				});
				if (ip >= 0) {
					RemoteRichtext dataPoint = resultSet.get(ip);
					TableCellDisplayRule displayRule = getMatchingTableCellDisplayRule(cell.getDisplayRules(), dataPoint.getPropKey());
					// Each style attribute falls back to the cell's value independently when the
					// rule leaves it unset.
					RGBAColor backgroundColor = (displayRule != null && displayRule.getBackgroundColor() != null ? displayRule.getBackgroundColor() : cell
							.getBackgroundColor());
					if (backgroundColor != null) {
						drawCellFill(cell, backgroundColor);
					}
					RGBAColor textColor = (displayRule != null && displayRule.getTextColor() != null ? displayRule.getTextColor() : cell.getTextColor());
					Font font = (displayRule != null && displayRule.getFont() != null ? displayRule.getFont() : cell.getFont());
					double fontSize = (displayRule != null && displayRule.getFontSize() != null ? displayRule.getFontSize() : cell.getFontSize());
					drawCellText(cell, resultSet.get(ip).getRichtext(), font, fontSize, textColor);
				} else {
					if (cell.getBackgroundColor() != null) {
						drawCellFill(cell);
					}
					drawCellText(cell, new SimpleText(getNotAvailableShort()));
				}
			}
		} else {
			paintNotAvailableCell(cell);
		}
	}

	public void visit(final TimeKeyTableCell cell) throws Exception {
		if (cell.getBackgroundColor() != null) {
			drawCellFill(cell);
		}
		// A NaN current time means there is no time to show, so the cell prints the not-available
		// text.
		if (Double.isNaN(currentTime.getT())) {
			drawCellText(cell, new SimpleText(getNotAvailableShort()));
			return;
		}
		if (cell.getContent() != null) {
			SketchDateFormat df = SketchDateFormat.getInstance(cell.getPrecision(), cell.getContent(), bv.getLocale());
			Calendar calendar = Calendar.getInstance(cell.getContent());
			calendar.setTimeInMillis(Math.round(currentTime.getT()));
			String ts = df.format(currentTime.getT());
			drawCellText(cell, new SimpleText(ts));
		} else {
			// Without content, the raw timestamp is shown via Double.toString.
			drawCellText(cell, new SimpleText(currentTime.getT().toString()));
		}
	}

	public void visit(final TableCellBorder cellBorder) throws Exception {
		if (cellBorder == null || cellBorder.getStroke() == null) {
			return;
		}

		final IPdfRenderContext ctx = bv.getCtx();
		// Save and restore keep the border's stroke style from leaking into later drawing.
		ctx.save();
		try {
			ctx.setStrokeStyle(cellBorder.getStroke());
			// The segment endpoints come from p1X, p1Y, p2X and p2Y as they stand at the time of
			// the visit.
			ctx.moveTo(p1X, p1Y);
			ctx.lineTo(p2X, p2Y);
			ctx.stroke();
		} finally {
			ctx.restore();
		}
	}

	public void visit(final GeoDataSet geoDataSet) throws Exception {
		// Geo data sets are drawn by visit(GeoGraph)
	}

	private static enum GeoGraphDrawMode {
		POINT, LINES;
	}

	public void visit(final GeoGraph geoGraph) throws Exception {
		Point p1 = geoGraph.getP1();
		Point p2 = geoGraph.getP2();

		Image image = geoGraph.getImage();
		image.setP1(p1);
		image.setP2(p2);

		// First accept the image
		image.accept(bv);

		// The same image URL with geoRef=true returns the georeference used to map geo coordinates
		// onto the drawing.
		String georefURL = UrlHelper.appendQueryParameterToUrl(image.getUrl(), "geoRef", "true");
		InputStream inputStream = bv.openUrlForShapeAndProp(image, "geoRefUrl", georefURL);
		GeoRefImageInfo geoRefImageInfo;
		try {
			Reader reader = new InputStreamReader(inputStream, "UTF-8");
			geoRefImageInfo = GeoRefHelper.parseGeoRef(reader, image);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				log.warn("Error closing input stream for georef URL [" + georefURL + "]");
			}
		}

		final TransformationMatrix geoAbsToDrawing = GeoRefHelper.getAbsToDrawingTransformation(image, geoRefImageInfo);
		if (log.isDebugEnabled()) {
			log.debug("geoAbsToDrawing: dx = [" + geoAbsToDrawing.getDx() + "]; dy = [" + geoAbsToDrawing.getDy() + "]; mxx = [" + geoAbsToDrawing.getMxx() + "]; mxy = ["
					+ geoAbsToDrawing.getMxy() + "]; myx = [" + geoAbsToDrawing.getMyx() + "]; myy = [" + geoAbsToDrawing.getMyy() + "]");
		}

		try {
			bv.getCtx().save();

			// First draw the vector data sets
			List<GeoDataSet> geoDataSets = geoGraph.getDataSets();

			drawVectorDataSets(geoDataSets, geoAbsToDrawing);

			log.info("Called visit(GeoGraph) for GeoGraph [" + geoGraph.getId() + "] with [" + (geoDataSets != null ? geoDataSets.size() : 0) + "] GeoDataSets");

			// All data sets draw their lines before any draws points or annotations, so no later
			// set's lines cover earlier points.
			for (int dataSetIndex = 0; geoDataSets != null && dataSetIndex < geoDataSets.size(); dataSetIndex++) {
				GeoDataSet geoDataSet = geoDataSets.get(dataSetIndex);
				drawGeoDataSet(geoGraph, geoDataSet, geoAbsToDrawing, GeoGraphDrawMode.LINES);
			}
			for (int dataSetIndex = 0; geoDataSets != null && dataSetIndex < geoDataSets.size(); dataSetIndex++) {
				GeoDataSet geoDataSet = geoDataSets.get(dataSetIndex);
				drawGeoDataSet(geoGraph, geoDataSet, geoAbsToDrawing, GeoGraphDrawMode.POINT);

				// Default rendering properties of this data set
				RenderProperties defaultRenderProps = GraphHelper.getDefaultRenderProperties(geoDataSet);

				// Annotation
				final ResultSet rs = TransformationFactory.getResultSet(bv, geoDataSet);
				// A missing result set only skips annotations. The lines and points of this set
				// are already drawn.
				if (rs == null) {
					log.warn("Resultset is null, probably the URL was wrong for (" + geoDataSet.getLegendText() + ").");
				} else {
					DisplayRuleMatcher displayRuleMatcher = new DisplayRuleMatcher(rs.getResultInfo().getProperties(), geoDataSet.getDisplayRules(), defaultRenderProps);
					drawAnnotations(geoDataSet, rs, 1, 1, 2, displayRuleMatcher, geoAbsToDrawing);
				}
			}

			Boolean showLegend = geoGraph.getShowLegend();
			if (showLegend != null && showLegend.booleanValue()) {
				drawGeoGraphLegend(geoGraph);
			}
		} finally {
			bv.getCtx().restore();
		}
	}

}
