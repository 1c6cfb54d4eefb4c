/*
 * Draws a drawing's layers onto a render context by visiting its shapes; subclasses create the
 * context and call renderPage. renderPage fills the per-page state (context, locale, time zone,
 * id-to-shape map, page number and count, current page), visits the layers of the chosen page, and
 * in a finally block closes the context and clears that state, so those getters only hold real
 * values during a render. Constraint methods resolve the shapes they refer to through the id map.
 * openUrl resolves resource URLs against the context URL and sends the cookie and extra headers
 * only to that origin. The URL-keyed data cache is never cleared by renderPage, so it lives across
 * pages.
 */
package org.evdevia.sketch.pdf.entities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandlerFactory;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.base.IShapeConstraintTarget;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.service.IFontInfoService;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;
import org.evdevia.util.aop.ThreadLocalManager;
import org.evdevia.util.http.UrlHelper;
import org.evdevia.util.lang.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstrEntitiesRenderer extends ExtensibleShapeVisitor implements IShapeDataCache {
	private static final Logger log = LoggerFactory.getLogger(AbstrEntitiesRenderer.class);

	private URL contextUrl;
	/**
	 * Set up once in the constructor and used by formatForUrl to turn doubles into URL parameters.
	 */
	private final NumberFormat timestampNf;
	private URLStreamHandlerFactory urlStreamHandlerFactory;
	private String httpCookie;
	private List<Pair<String, String>> extraHeaders;
	private IFontInfoService fontInfoService;
	private ISvgRenderer svgRenderer;
	private IPdfRenderer pdfRenderer;
	private IPdfRenderContext ctx;
	private Locale locale;
	private Map<String, String> urlReplacements;
	/**
	 * Built by renderPage from every layer of the drawing, not only the page's layers, and null
	 * outside renderPage, so getShape and the constraint methods work only during a render.
	 */
	private Map<String, AbstrIdEntity> idToShape;
	private Double lastRenderedShapeHeight;
	/**
	 * Backs setData and getData; nothing here empties it.
	 */
	private Map<String, Object> urlToData = new HashMap<String, Object>();
	private List<AbstrConstraintRef> constraintRefs;
	private TimeZone defaultTimeZone;
	private Page currentPage;
	private int pageNumber;
	private int numberOfPages;
	private String documentName;
	private String documentPath;
	private Integer tableLineNumber;
	private IShapeVisitorExtender shapeVisitorExtender;
	private List<Integer> acceptableHttpErrors;

	public void setShapeVisitorExtender(IShapeVisitorExtender shapeVisitorExtender) {
		this.shapeVisitorExtender = shapeVisitorExtender;
	}

	public void setAcceptableHttpErrors(List<Integer> acceptableHttpErrors) {
		this.acceptableHttpErrors = acceptableHttpErrors;
	}

	public AbstrEntitiesRenderer() {
		// The US locale keeps '.' as the decimal separator whatever the default locale is, and
		// with grouping off 1234567.25 formats as "1234567.25", not "1,234,567.25".
		this.timestampNf = NumberFormat.getNumberInstance(Locale.US);
		this.timestampNf.setMaximumIntegerDigits(12);
		this.timestampNf.setMaximumFractionDigits(12);
		this.timestampNf.setGroupingUsed(false);
	}

	public IPdfRenderContext getCtx() {
		return ctx;
	}

	protected void setCtx(final IPdfRenderContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * ctx is set to null even if close fails, and the IOException is only logged, so a failing
	 * close in renderPage's finally block does not hide an exception thrown while rendering.
	 */
	protected void closeCtx() {
		try {
			if (ctx != null)
				ctx.close();
		} catch (IOException e) {
			log.warn("Error closing render context", e);
		} finally {
			ctx = null;
		}
	}

	/**
	 * Returns the first ShapeConstraintRef among the shape's constraint refs and skips other ref
	 * kinds; returns null if the list is null or holds none.
	 */
	public static ShapeConstraintRef getShapeConstraint(AbstrShape shape) {
		List<AbstrConstraintRef> constraintRefs = shape.getConstraintRefs();
		if (constraintRefs != null) {
			for (AbstrConstraintRef constraintRef : constraintRefs) {
				if (constraintRef instanceof ShapeConstraintRef)
					return (ShapeConstraintRef) constraintRef;
			}
		}
		return null;
	}

	/**
	 * Returns true when the shape has no shape constraint, or when the graph, the data set or the
	 * ref points are missing; otherwise the graph decides. Id 0 must name the graph and id 1 the
	 * data set, so the list needs at least two ids, and a graph that is not an
	 * IShapeConstraintTarget throws.
	 */
	public boolean areShapeConstraintRefPointsInVisibleTimeRange(AbstrShape shape) {
		ShapeConstraintRef shapeConstraintRef = getShapeConstraint(shape);
		if (shapeConstraintRef != null) {
			// The cast assumes a ShapeConstraintRef always points to a ShapeConstraint; any other
			// constraint type raises ClassCastException.
			ShapeConstraint shapeConstraint = (ShapeConstraint) shapeConstraintRef.getConstraint();

			List<String> shapeIds = shapeConstraint.getShapeIds();
			List<Point> refPoints = shapeConstraint.getRefPoints();
			String graphId = shapeIds.get(0);
			AbstrIdEntity graphEntity = idToShape.get(graphId);

			String dataSetId = shapeIds.get(1);
			AbstrIdEntity dataSetEntity = idToShape.get(dataSetId);

			if (graphEntity != null && dataSetEntity != null && refPoints != null) {
				IShapeConstraintTarget target = null;
				if (graphEntity instanceof IShapeConstraintTarget) {
					target = (IShapeConstraintTarget) graphEntity;
					return target.areRefPointsInRange(refPoints, dataSetEntity);
				}

				throw new IllegalArgumentException(
						"First shapeId must refer to a Graph, which needs to be a IShapeConstraintTarget.");

			}
		}
		return true;

	}

	/**
	 * Each ShapeConstraintRef whose graph resolves to a target adds one rectangular clip, and
	 * successive clips intersect, so several refs narrow the area further. Nothing here saves or
	 * restores the context state, so the clip stays in place for the caller.
	 */
	public void clipForConstraintRefs(AbstrShape shape) throws IOException {
		List<AbstrConstraintRef> constraintRefs = shape.getConstraintRefs();
		if (constraintRefs != null) {
			for (AbstrConstraintRef constraintRef : constraintRefs) {
				if (constraintRef instanceof ShapeConstraintRef) {
					ShapeConstraintRef shapeConstraintRef = (ShapeConstraintRef) constraintRef;
					AbstrConstraint constraint = shapeConstraintRef.getConstraint();
					ShapeConstraint shapeConstraint = (ShapeConstraint) constraint;

					List<String> shapeIds = shapeConstraint.getShapeIds();

					String graphId = shapeIds.get(0);
					AbstrIdEntity graphIdEntity = idToShape.get(graphId);

					// Unlike the other constraint methods, a missing graph or a non-target graph
					// is skipped here instead of raising an exception.
					if (graphIdEntity != null && graphIdEntity instanceof IShapeConstraintTarget) {
						IShapeConstraintTarget constraintTarget = (IShapeConstraintTarget) graphIdEntity;

						Pair<Point, Point> clipRange = constraintTarget.getClipRange();
						Point p1 = clipRange.getFirst();
						Point p2 = clipRange.getSecond();

						// Traces (x1,y1), (x1,y2), (x2,y2), (x2,y1) and closes the path; with
						// non-zero winding the rectangle is filled whichever corner is the smaller
						// one.
						ctx.moveTo(p1.getX(), p1.getY());
						ctx.lineTo(p1.getX(), p2.getY());
						ctx.lineTo(p2.getX(), p2.getY());
						ctx.lineTo(p2.getX(), p1.getY());
						ctx.closePath();

						ctx.clip(FillAlgorithm.NON_ZERO_WINDING);
					}
				}
			}
		}
	}

	/**
	 * Without a shape constraint the same point is returned unchanged; otherwise the graph named
	 * by id 0 maps it, in the direction that convertDrawPointToShapePoint selects. A missing graph
	 * also throws, because null is never an instance of IShapeConstraintTarget.
	 */
	public Point convertPointBasedOnPotentialShapeConstraint(IShapeDataCache shapeDataCache, AbstrShape shape,
			Point point, boolean convertDrawPointToShapePoint) {
		ShapeConstraintRef shapeConstraintRef = getShapeConstraint(shape);
		if (shapeConstraintRef != null) {
			ShapeConstraint shapeConstraint = (ShapeConstraint) shapeConstraintRef.getConstraint();

			List<String> shapeIds = shapeConstraint.getShapeIds();
			AbstrIdEntity firstShapeEntity = getShape(shapeIds.get(0));
			if (firstShapeEntity instanceof IShapeConstraintTarget) {
				IShapeConstraintTarget target = (IShapeConstraintTarget) firstShapeEntity;
				return target.convertPointBasedOnShapeConstraint(shapeDataCache, shapeConstraint, point,
						convertDrawPointToShapePoint);
			}
			throw new IllegalArgumentException(
					"firstShapeEntity does not implement IShapeConstraintTarget, which is necessary at this point.");
		}
		return point;
	}

	public Locale getLocale() {
		// Falls back to the thread's login locale when no locale is set, for example outside
		// renderPage or when the drawing has none.
		if (this.locale == null)
			return ThreadLocalManager.getLoginLocale();
		return locale;
	}

	protected void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public void visit(Group group) throws Exception {
		final TransformationMatrix xf = group.getTransformationMatrix();

		// Saving first and restoring after the children limits the group's transform and clip to
		// its own shapes.
		ctx.save();
		if (xf != null) {
			ctx.concatenate2CTM(xf.getMxx(), xf.getMxy(), xf.getMyx(), xf.getMyy(), xf.getDx(), xf.getDy());
		}

		// The clip is set after the transform, so the box coordinates are in the group's own
		// coordinate space.
		final Box cb = group.getClipBox();
		if (cb != null) {
			ctx.moveTo(cb.getX1(), cb.getY1());
			ctx.lineTo(cb.getX1(), cb.getY2());
			ctx.lineTo(cb.getX2(), cb.getY2());
			ctx.lineTo(cb.getX2(), cb.getY1());
			ctx.closePath();
			ctx.clip(FillAlgorithm.NON_ZERO_WINDING);
		}

		group.getShapes().accept(this);

		ctx.restore();
	}

	@Override
	public void visit(ShapeList entities) throws Exception {
		for (AbstrShape entity : entities.getAll()) {
			entity.accept(this);
		}
	}

	public InputStream openUrl(String url) throws IOException, HttpError {
		// URL-encode only the path part, leaving scheme/host and query untouched
		int pPosition = url.indexOf("://");
		// Without "://" the string is taken as relative, and everything before '?' is path; "img/a
		// b.png" gives pPosition 0.
		if (pPosition < 0)
			pPosition = 0;
		else {
			pPosition += 3;
			int next = url.indexOf('/', pPosition);
			if (next >= 0)
				pPosition = next;
			else
				pPosition = url.length();
		}

		// '?' is only searched for from the start of the path onward.
		int qPosition = url.indexOf('?', pPosition);
		if (qPosition < 0)
			qPosition = url.length();

		String urlWithoutParameters = url.substring(pPosition, qPosition);

		// The replace calls turn the encoder's '+' into %20 and its %2F back into a slash, so
		// spaces are valid in a path and the separators survive.
		String quotedUrl = url.substring(0, pPosition)
				+ UrlHelper.encodeUtf8(urlWithoutParameters).replace("+", "%20").replace("%2F", "/")
				+ url.substring(qPosition);

		// Relative URLs resolve against contextUrl; when contextUrl is null, url must be absolute
		// or MalformedURLException is thrown.
		URL u = new URL(contextUrl, quotedUrl);
		if (urlStreamHandlerFactory != null && u.getProtocol() != null) {
			// The URL is built a second time because its protocol is needed to ask the factory for
			// a handler.
			u = new URL(contextUrl, quotedUrl, urlStreamHandlerFactory.createURLStreamHandler(u.getProtocol()));
		}

		// openConnection does not connect yet, so request properties can still be added until
		// getResponseCode connects below.
		URLConnection conn = u.openConnection();
		// only pass cookie and extra headers to the same origin as the context URL
		if (contextUrl != null && (u.getProtocol().equals("http") || u.getProtocol().equals("https"))
				&& contextUrl.getProtocol().equals(u.getProtocol()) && contextUrl.getHost().equals(u.getHost())
				&& contextUrl.getPort() == u.getPort()) {
			if (httpCookie != null)
				conn.addRequestProperty("Cookie", httpCookie);
			if (extraHeaders != null) {
				for (Pair<String, String> hv : extraHeaders) {
					conn.addRequestProperty(hv.getFirst(), hv.getSecond());
				}
			}
		}

		// Non-HTTP connections skip the status check; for HTTP, any code other than 200, such as
		// 204 or 404, becomes an HttpError.
		if (conn instanceof HttpURLConnection) {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw HttpError.fromConnection(httpConn);
			}
		}

		return conn.getInputStream();
	}

	public InputStream openUrlForShapeAndProp(AbstrShape shape, String prop, String url) throws IOException {
		return openUrl(replaceUrlForShapeAndProp(shape, prop, url));
	}

	/**
	 * The key is shape id, '/', property, e.g. "img1/src". The log line is written whenever a
	 * replacement map exists, even if the key has no entry and the replacement is null.
	 */
	public String replaceUrlForShapeAndProp(AbstrShape shape, String prop, String url) {
		if (urlReplacements != null) {
			String key = shape.getId() + "/" + prop;
			String replacementUrl = urlReplacements.get(key);
			log.info("Replacing URL [{}] of [{}] with configured replacement [{}].",
					new Object[] { url, key, replacementUrl });
			if (replacementUrl != null)
				return replacementUrl;
		}
		return url;
	}

	/**
	 * A negative ipage or a drawing without pages yields every layer in map order and a null page.
	 * Otherwise the page's layer ids are used in order; an unknown id adds a null entry, and an
	 * ipage past the end throws IndexOutOfBoundsException.
	 */
	public Pair<Collection<Layer>, Page> getPageInfo(int ipage, Drawing drawing) {
		final List<Page> pages = drawing.getPages();
		if (ipage < 0 || pages == null) {
			return new Pair<Collection<Layer>, Page>(drawing.getLayers().values(), null);
		} else {
			final List<Layer> ret = new ArrayList<Layer>();
			final Page page = pages.get(ipage);
			for (String layerId : page.getLayerIds()) {
				ret.add(drawing.getLayers().get(layerId));
			}
			return new Pair<Collection<Layer>, Page>(ret, page);
		}
	}

	/**
	 * Takes ownership of ctx and closes it. shapeVisitorExtender must be set beforehand. The
	 * finally block resets every field it set, so the renderer can be reused for the next page.
	 */
	public void renderPage(Drawing drawing, IPdfRenderContext ctx, int ipage) throws Exception {
		try {
			setCtx(ctx);
			setLocale(drawing.getLocale());
			TimeZone defaultTimeZone;
			if (drawing.getTimeZone() != null) {
				defaultTimeZone = drawing.getTimeZone();
			} else {
				defaultTimeZone = ThreadLocalManager.getLoginTimeZone();
				if (defaultTimeZone == null)
					defaultTimeZone = TimeZone.getTimeZone("Europe/Berlin");
			}
			setDefaultTimeZone(defaultTimeZone);

			ShapeMapVisitor shapeMapVisitor = new ShapeMapVisitor();
			// Gives the extender the chance to extend the map visitor before it walks the layers.
			shapeVisitorExtender.extendBaseVisitor(shapeMapVisitor, ShapeMapVisitor.class);
			// The map covers all layers so that constraints can refer to shapes outside the page
			// being drawn.
			for (Layer layer : drawing.getLayers().values()) {
				shapeMapVisitor.visit(layer.getEntities());
			}

			Map<String, AbstrIdEntity> idToShape = shapeMapVisitor.getShapeMap();

			setShapeMap(idToShape);

			// Page numbers are 1-based: ipage 0 is page 1, and ipage -1 gives 0.
			setPageNumber(ipage + 1);
			setNumberOfPages(drawing.getPages() == null ? 0 : drawing.getPages().size());

			Pair<Collection<Layer>, Page> pageInfo = getPageInfo(ipage, drawing);
			setCurrentPage(pageInfo.getSecond());
			for (Layer layer : pageInfo.getFirst()) {
				layer.getEntities().accept(this);
			}
		} finally {
			// closeCtx already sets ctx to null; the setCtx call repeats it.
			closeCtx();
			setCtx(null);
			setLocale(null);
			setDefaultTimeZone(null);
			setShapeMap(null);
			setPageNumber(0);
			setNumberOfPages(0);
			setCurrentPage(null);
		}
	}

	public List<Integer> getAcceptableHttpErrors() {
		return acceptableHttpErrors;
	}

	public String getHttpCookie() {
		return httpCookie;
	}

	public void setHttpCookie(String httpCookie) {
		this.httpCookie = httpCookie;
	}

	/**
	 * The list is created on first use; duplicate names are kept and all are sent.
	 */
	public void addExtraHeader(String header, String value) {
		if (extraHeaders == null)
			extraHeaders = new ArrayList<Pair<String, String>>();
		extraHeaders.add(new Pair<String, String>(header, value));
	}

	public List<Pair<String, String>> getExtraHeaders() {
		return extraHeaders;
	}

	public void setExtraHeaders(List<Pair<String, String>> extraHeaders) {
		this.extraHeaders = extraHeaders;
	}

	public URL getContextUrl() {
		return contextUrl;
	}

	public void setContextUrl(URL urlContext) {
		this.contextUrl = urlContext;
	}

	/**
	 * Keys use the form "shapeId/prop" that replaceUrlForShapeAndProp looks up; a later call for
	 * the same key overwrites the earlier one.
	 */
	public void addUrlReplacement(String shapeAndProp, String replacementUrl) {
		if (urlReplacements == null)
			urlReplacements = new HashMap<String, String>();
		urlReplacements.put(shapeAndProp, replacementUrl);
	}

	public Map<String, String> getUrlReplacements() {
		return urlReplacements;
	}

	public void setUrlReplacements(Map<String, String> urlReplacements) {
		this.urlReplacements = urlReplacements;
	}

	public void setShapeMap(Map<String, AbstrIdEntity> idToShape) {
		this.idToShape = idToShape;
	}

	public void setConstraintRefs(List<AbstrConstraintRef> constraintRefs) {
		this.constraintRefs = constraintRefs;
	}

	public List<AbstrConstraintRef> getConstraintRefs() {
		return constraintRefs;
	}

	public void setDefaultTimeZone(final TimeZone defaultTimeZone) {
		this.defaultTimeZone = defaultTimeZone;
	}

	public TimeZone getDefaultTimeZone() {
		return this.defaultTimeZone;
	}

	public void setCurrentPage(Page currentPage) {
		this.currentPage = currentPage;
	}

	public Page getCurrentPage() {
		return currentPage;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setNumberOfPages(int numberOfPages) {
		this.numberOfPages = numberOfPages;
	}

	public int getNumberOfPages() {
		return numberOfPages;
	}

	public void setDocumentPath(String documentPath) {
		this.documentPath = documentPath;
	}

	public String getDocumentPath() {
		return documentPath;
	}

	public void setDocumentName(String documentName) {
		this.documentName = documentName;
	}

	public String getDocumentName() {
		return documentName;
	}

	/**
	 * Stored boxed, so getTableLineNumber returns null until this is called.
	 */
	public void setTableLineNumber(int tableLineNumber) {
		this.tableLineNumber = tableLineNumber;
	}

	public Integer getTableLineNumber() {
		return this.tableLineNumber;
	}

	public URLStreamHandlerFactory getUrlStreamHandlerFactory() {
		return urlStreamHandlerFactory;
	}

	public void setUrlStreamHandlerFactory(URLStreamHandlerFactory urlStreamHandlerFactory) {
		this.urlStreamHandlerFactory = urlStreamHandlerFactory;
	}

	public IFontInfoService getFontInfoService() {
		return fontInfoService;
	}

	public void setFontInfoService(IFontInfoService fontInfoService) {
		this.fontInfoService = fontInfoService;
	}

	public ISvgRenderer getSvgRenderer() {
		return svgRenderer;
	}

	public void setSvgRenderer(ISvgRenderer svgRenderer) {
		this.svgRenderer = svgRenderer;
	}

	/**
	 * With the settings from the constructor, 1.5E9 formats as "1500000000", never in exponent
	 * form.
	 */
	public String formatForUrl(Double d) {
		return timestampNf.format(d);
	}

	public String getLocaleForUrl() {
		// Uses getLocale, so the thread's login locale applies when no locale is set.
		return LocaleHelper.toXsLanguage(getLocale());
	}

	// --------- IShapeDataCache -------------

	@Override
	public void setData(String url, Object data) {
		// A second call for the same URL replaces the earlier data.
		this.urlToData.put(url, data);
	}

	@Override
	public Object getData(String url) {
		return urlToData.get(url);
	}

	@Override
	public AbstrIdEntity getShape(String shapeId) {
		// Valid only during renderPage, when idToShape is set.
		return this.idToShape.get(shapeId);
	}

	public Double getLastRenderedShapeHeight() {
		return lastRenderedShapeHeight;
	}

	public void setLastRenderedShapeHeight(Double lastRenderedShapeHeight) {
		this.lastRenderedShapeHeight = lastRenderedShapeHeight;
	}

	public IPdfRenderer getPdfRenderer() {
		return pdfRenderer;
	}

	public void setPdfRenderer(IPdfRenderer pdfRenderer) {
		this.pdfRenderer = pdfRenderer;
	}
}
