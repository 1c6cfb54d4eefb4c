package org.evdevia.svc.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.pdf.entities.EntitiesImageRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesPdfRenderer;
import org.evdevia.sketch.pdf.entities.EntitiesSvgRenderer;
import org.evdevia.sketch.pdf.entities.IEntitiesImageRendererFactory;
import org.evdevia.sketch.pdf.entities.IEntitiesPdfRendererFactory;
import org.evdevia.sketch.pdf.entities.IEntitiesSvgRendererFactory;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.json.JSONSerialisationHandler;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.RemoteRichtext;
import org.evdevia.sketch.scientific.entities.data.ResultProperty;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.json.RemoteRichtextGsonFactory;
import org.evdevia.sketch.scientific.servlet.IDataSetServlet;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.util.lang.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Scientific shapes rendered through the host's registered renderer factories into PDF, raster
 * image and SVG, with their data fetched over HTTP from the host: time series through /multi/ds
 * from the CSV data source (a data service under /test/flagged/ adds result properties to them),
 * and table cell data, rich text, comments and a georeferenced map from a servlet of this test.
 */
class ScientificRenderJobsTest {
	private static final long T0 = 1704067200;
	private static ServiceHost host;
	private static Drawing drawing;
	private static final Map<String, byte[]> files = new HashMap<>();
	private static BufferedImage png;
	private static String svg;

	@TempDir
	static Path data;

	@BeforeAll
	static void start() throws Exception {
		Files.writeString(data.resolve("xy.csv"), "time,flow,level\n" + T0 + ",17,3.2\n" + (T0 + 10800) + ",15.5,3.55\n" + (T0 + 21600) + ",12,3.6\n"
				+ (T0 + 32400) + ",8.5,3.4\n" + (T0 + 43200) + ",7,3.1\n");
		Files.writeString(data.resolve("monthly.csv"), "time,jan,feb,mar\n" + T0 + ",40,55,30\n" + (T0 + 31622400) + ",60,35,45\n");
		Files.writeString(data.resolve("stations.csv"), "time,x,y\n" + T0 + ",8.1,47.9\n" + (T0 + 3600) + ",8.4,47.6\n" + (T0 + 7200) + ",8.6,47.5\n"
				+ (T0 + 10800) + ",8.9,47.6\n");
		Files.copy(Path.of("data/level.csv"), data.resolve("level.csv"));
		Files.copy(Path.of("data/flow.csv"), data.resolve("flow.csv"));
		files.put("/remark.json", utf8(new JSONSerialisationHandler().toJSON(richText("Remark: ", "checked"))));
		files.put("/levels.json", utf8(RemoteRichtextGsonFactory.getGson().toJson(List.of(remote(T0, 3.2, null), remote(T0 + 7200, 3.55, "high"),
				remote(T0 + 14400, 3.6, "high"), remote(T0 + 21600, 3.4, null)), RemoteRichtextGsonFactory.LIST_TYPE)));
		files.put("/flows.json", utf8(RemoteRichtextGsonFactory.getGson().toJson(List.of(remote(T0, 17, null), remote(T0 + 10800, 15.5, null),
				remote(T0 + 21600, 12, null)), RemoteRichtextGsonFactory.LIST_TYPE)));
		files.put("/comment.txt", utf8("Gauge checked on site; the level rose after the rain of 31 December."));
		files.put("/peak.txt", utf8("Peak level"));
		files.put("/hidden.txt", utf8("Out of range"));
		files.put("/map.png", map());
		files.put("/map.png?geoRef", utf8("{\"width\": 200, \"height\": 100, \"x1\": 8.0, \"y1\": 48.0, \"x2\": 9.0, \"y2\": 47.5}"));

		final ServiceHost.Settings settings = ServiceHost.readSettings(Path.of("settings.json"));
		settings.port = 0;
		settings.dataSources.put("/test/", data.toString());
		host = new ServiceHost(settings);
		host.getRegistry().register("/files/*", Servlet.class, new HttpServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
				final byte[] body = files.get(req.getPathInfo() + ("true".equals(req.getParameter("geoRef")) ? "?geoRef" : ""));
				if (body == null) {
					resp.sendError(404);
					return;
				}
				resp.getOutputStream().write(body);
			}
		}, Map.of());
		host.getRegistry().register("/test/flagged/", IDataSetServlet.class, ScientificRenderJobsTest::flagged, Map.of());
		host.start();
		drawing = read("scientific.xml");
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A 200 x 100 map: a lake on land.
	 */
	private static byte[] map() throws IOException {
		final BufferedImage im = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = im.createGraphics();
		g.setColor(new Color(0xe0f0d0));
		g.fillRect(0, 0, 200, 100);
		g.setColor(new Color(0x80c0ff));
		g.fillOval(40, 20, 120, 60);
		g.dispose();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, "png", out);
		return out.toByteArray();
	}

	private static TextBody richText(String plain, String bold) {
		final TextBody body = new TextBody();
		body.getContent().add(new SimpleText(plain));
		final BoldText b = new BoldText();
		b.getContent().add(new SimpleText(bold));
		body.getContent().add(b);
		return body;
	}

	private static RemoteRichtext remote(double t, double value, String propKey) {
		final RemoteRichtext r = new RemoteRichtext();
		r.setT(t);
		r.setValue(value);
		r.setPropKey(propKey);
		r.setRichtext(new SimpleText(String.valueOf(value)));
		return r;
	}

	/**
	 * The CSV data source's time series with two result properties: "high" for points whose first
	 * value is at least the parameter "above", "provisional" for points from the time
	 * "provisionalFrom" on; the parameter "interpolation" sets the interpolation type.
	 */
	private static ResultSet flagged(HttpServletRequest request, String path, List<Pair<String, String>> parameters) {
		final Map<String, String> p = new HashMap<>();
		for (Pair<String, String> pair : parameters)
			p.put(pair.getFirst(), pair.getSecond());
		final ResultSet rs = new CsvTimeSeriesDataSource(data).queryResultSet(request, path, parameters);
		final ResultProperty high = new ResultProperty();
		high.setKey("high");
		high.setLabel("High water");
		final ResultProperty provisional = new ResultProperty();
		provisional.setKey("provisional");
		provisional.setLabel("Provisional");
		rs.getResultInfo().setProperties(new ResultProperty[] { high, provisional });
		if (p.get("interpolation") != null)
			rs.getResultInfo().setInterpolationType(p.get("interpolation"));
		final DataPoint[] data = rs.getData();
		for (int i = 0; i < data.length; i++) {
			final DataPoint dp = data[i];
			final List<Integer> props = new ArrayList<>();
			if (p.get("above") != null && dp.getV()[1] != null && dp.getV()[1] >= Double.parseDouble(p.get("above")))
				props.add(0);
			if (p.get("provisionalFrom") != null && dp.getV()[0] >= Double.parseDouble(p.get("provisionalFrom")))
				props.add(1);
			data[i] = new DataPoint(dp.getV(), dp.getAnn(), props.stream().mapToInt(Integer::intValue).toArray());
		}
		return rs;
	}

	private static Drawing read(String resource) throws Exception {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final IShapeXmlServiceFactory xml = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IShapeXmlServiceFactory.class);
		final EntitiesContentHandler handler = xml.newContentHandler();
		final ValidatorHandler validator = xml.newValidatorHandler();
		validator.setContentHandler(handler);
		reader.setContentHandler(validator);
		try (InputStream in = ScientificRenderJobsTest.class.getResourceAsStream("/" + resource)) {
			reader.parse(new InputSource(in));
		}
		return (Drawing) handler.getParsedEntity();
	}

	private static <T> T service(Class<T> iface) {
		return ServiceProxyFactory.getServiceProxy(host.getRegistry(), iface);
	}

	private static URL base() throws Exception {
		return new URL("http://127.0.0.1:" + host.getPort() + "/");
	}

	/**
	 * Renders one page to PDF (returning its text), PNG and SVG, each also kept under target/.
	 */
	private static String render(int page, String name) throws Exception {
		final EntitiesPdfRenderer pdf = service(IEntitiesPdfRendererFactory.class).newEntitiesPdfRenderer();
		pdf.setContextUrl(base());
		final String text;
		try (PDDocument doc = pdf.renderDrawing(drawing)) {
			doc.save(new File("target/" + name + ".pdf"));
			final PDFTextStripper stripper = new PDFTextStripper();
			stripper.setStartPage(page + 1);
			stripper.setEndPage(page + 1);
			text = stripper.getText(doc);
		} finally {
			pdf.close();
		}
		final EntitiesImageRenderer image = service(IEntitiesImageRendererFactory.class).newEntitiesImageRenderer();
		image.setContextUrl(base());
		image.setResolution(144);
		png = image.renderDrawingPage(drawing, page);
		ImageIO.write(png, "png", new File("target/" + name + ".png"));
		final EntitiesSvgRenderer svgRenderer = service(IEntitiesSvgRendererFactory.class).newEntitiesSvgRenderer();
		svgRenderer.setContextUrl(base());
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		svgRenderer.renderDrawingPage(drawing, page, out);
		svg = out.toString(StandardCharsets.UTF_8);
		Files.writeString(Path.of("target/" + name + ".svg"), svg);
		return text;
	}

	/**
	 * The color of the PNG at a drawing point (72 dpi units, y up; the PNG is at 144 dpi).
	 */
	private static Color pixel(double x, double y) {
		return new Color(png.getRGB((int) Math.round(x * 2), (int) Math.round((842 - y) * 2)));
	}

	@Test
	void tables() throws Exception {
		final String text = render(0, "tables");
		// a static rich text cell, the rich text from its URL, the time keys, the values of the
		// data URL cell and the deltas calculated from them ("n/a" where there is none yet)
		for (String s : List.of("Time UTC", "Remark: checked", "01/01/2024 00:00 3.2 n/a", "01/01/2024 02:00 3.55 0.35",
				"01/01/2024 06:00 3.4 -0.2"))
			assertTrue(text.contains(s), s + " in\n" + text);
		// folded out to the right: one column per time
		assertTrue(text.contains("01/01/2024 03:00\n15.5\n01/01/2024 06:00\n12.0"), text);
		// the display rule for "high" values paints the cell red
		assertEquals(Color.RED, pixel(165, 756));
		assertEquals(Color.WHITE, pixel(165, 772));
		assertTrue(svg.contains(">3.55</text>") && svg.contains("fill:#ff0000"));
	}

	@Test
	void graphs() throws Exception {
		final String text = render(1, "graphs");
		// captions, date ticks, the legend with the display rule's property label and the trend,
		// category labels and the time range's legend entry, the map's annotations and legend; a
		// data set with no data URL yet has its legend entry too
		for (String s : List.of("Level and flow", "Time (UTC)", "18:00", "01/01/2024", "High water", "Flow and temperature",
				"y = 0.0138 * x + 3.2049", "Pending", "Feb", "2025", "02:00", "Gauging trip"))
			assertTrue(text.contains(s), s + " in\n" + text);
		// level values of at least 3.5 are drawn in the display rule's red, the others in blue
		assertEquals(Color.RED, pixel(180, 726));
		assertEquals(Color.BLUE, pixel(221.25, 696));
		// provisional points (the release property) are drawn dashed
		assertTrue(svg.matches("(?s).*stroke:#0000ff;[^\"]*stroke-dasharray:[0-9].*"));
		// the 2025 rain values take the style of their time range
		assertEquals(Color.RED, pixel(400, 497.5));
		// the 2:1 map drawn in the lower half of its box, the stations placed by its georeference
		assertEquals(new Color(0x80c0ff), pixel(170, 110));
		assertEquals(Color.RED, pixel(150, 80));

		// without its header the rain legend lists its entries from its top
		final CategoryGraph rain = (CategoryGraph) drawing.getLayers().get("graphs").getEntities().getById("rain-graph");
		final Text header = rain.getLegendHeader();
		rain.setLegendHeader(null);
		try {
			assertTrue(render(1, "graphs-no-header").contains("Rain\n2025"));
			assertEquals(new Color(0x009900), pixel(408, 355));
		} finally {
			rain.setLegendHeader(header);
		}
	}

	@Test
	void comments() throws Exception {
		final String text = render(2, "comments");
		assertTrue(text.contains("Gauge checked on site; the level rose after the\nrain of 31 December."), text);
		// the box's fill and the arrow's head
		assertEquals(new Color(0xcce5ff), pixel(200, 710));
		assertEquals(Color.RED, pixel(358, 662));
		assertTrue(svg.contains(">December.</text>"));
		// anchored to the level of 3.6 at 06:00, drawn at (135, 566.67) in the graph: its box
		// from 10 to 40 above and right of there; ref points before the axis range or before the
		// data set's range hide their comments
		assertTrue(text.contains("Peak level") && !text.contains("Out of range"), text);
		assertEquals(new Color(0x009900), pixel(147, 578.67));
		assertEquals(Color.WHITE, pixel(143, 574.67));
		assertTrue(svg.contains(">level</text>") && !svg.contains(">range</text>"));
	}
}
