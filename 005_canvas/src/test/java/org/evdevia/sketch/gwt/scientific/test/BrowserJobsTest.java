package org.evdevia.sketch.gwt.scientific.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.host.ServiceHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.google.gson.JsonParser;

/**
 * The scientific client's jobs, in headless Chromium on the test page (ClientJobs) that the
 * service host serves, with a drawing of a table and two graphs that the server reads from XML and
 * writes as JSON, and data from the host's stand-in data source behind /multi/ds.
 */
class BrowserJobsTest {
	private static ServiceHost host;
	private static WebDriver driver;
	private static JSONShapeSerialisationHandler server;
	private static Drawing drawing;
	private static String json;

	@BeforeAll
	static void start() throws Exception {
		final ServiceHost.Settings settings = new ServiceHost.Settings();
		settings.port = 0;
		settings.webRoots = List.of("target/gwt-test-war");
		settings.dataSources.put("/ts/", "../stubs/host/data");
		settings.configurations.put("org.evdevia.sketch.scientific", Map.of());
		host = new ServiceHost(settings);
		host.start();

		final IShapeXmlServiceFactory xml = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IShapeXmlServiceFactory.class);
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = xml.newContentHandler();
		final ValidatorHandler validator = xml.newValidatorHandler();
		validator.setContentHandler(handler);
		reader.setContentHandler(validator);
		try (InputStream in = BrowserJobsTest.class.getResourceAsStream("/org/evdevia/sketch/gwt/scientific/drawing.xml")) {
			reader.parse(new InputSource(in));
		}
		drawing = (Drawing) handler.getParsedEntity();
		server = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IJSONShapeSerialisationHandlerFactory.class)
				.newJSONShapeSerialisationHandler();
		json = server.toJSON(drawing);

		final ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
				"--disable-sync", "--no-first-run");
		driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new java.io.File("/usr/bin/chromedriver")).build(),
				options);
		driver.get("http://127.0.0.1:" + host.getPort() + "/scijobs/ClientJobs.html");
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> js("return window.sciJobs !== undefined;"));
	}

	@AfterAll
	static void stop() throws Exception {
		if (driver != null)
			driver.quit();
		if (host != null)
			host.stop();
	}

	private static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	@Test
	void revivesServerJsonIntoOverlaysThatVisitorsVisit() {
		assertEquals(String.join("\n", //
				"table table(250,370)(350,480) down ascending 1 cols=40,60 rows=20,30,20 borders=7 parent=null", //
				"richtext c-head 2x1 bg=null text=black center-right 0 Courier 11 1.5 3/2/4/1 inner=null parent=table Station A", //
				"timekey c-key 1x1 bg=red text=black center-left 0 Arial 10 1 2/2/2/2 inner=thin@c-key parent=table ref=rc@c-key+0 UTC 3", //
				"dataurl c-data 1x1 bg=null text=black center-right 0 Arial 10 1 2/2/2/2 inner=thin@c-data parent=table ref=rc@c-data+-3600"
						+ " remote.json 1704067200..1704153600 UTC primary", //
				"richtexturl c-remark 2x1 bg=null text=red center-center 0 Arial 10 1 2/2/2/2 inner=null parent=table remark.json", //
				"border vertical red-line parent=table", //
				"graph time-graph(0,100)(200,200) legend=true(210,190) 80 Legend Arial 8 1.1 parent=null", //
				"axis time-axis 1704067200..1704153600 6 true 3 0.5 autoscale=false linear UTC Arial 8 min false medium parent=time-graph"
						+ " ref=rc@time-axis+0", //
				"grid time-grid true false thin thin thin parent=time-axis", //
				"axis level-axis 0..5 5 true 3 0.5 autoscale=true linear null Arial 8 min false null parent=time-graph", //
				"caption title Arial-Bold 12 1.2 top-center 4 Level m parent=time-graph", //
				"dataset A /multi/ds?up0=/ts/level Level A line chronological both 1704081600..1704096000 UTC to=0 red-line fill circle 2 false 2"
						+ " Helvetica 7 bottom-center 45 1 2 parent=time-graph ref=rc@A+0", //
				"graph xy-graph(0,300)(100,400) legend=false(110,400) 0 null Arial 8 1 parent=null", //
				"axis x-axis 0..20 4 true 3 0.5 autoscale=false linear null Arial 8 min false null parent=xy-graph", //
				"axis y-axis 1..10 5 false 3 0.5 autoscale=false logarithmic null Arial 8 min false null parent=xy-graph", //
				"dataset XY /multi/ds?up0=/ts/flow Flow point parametrized null NaN..NaN null to=null thin null circle 2 false 0 null 0 null 0 0 0"
						+ " parent=xy-graph", //
				""), js("return sciJobs.revive(arguments[0]);", json));
	}

	/**
	 * What the server wrote reads back equal, display rules and unset bounds included.
	 */
	@Test
	void serializesTheDrawingSoThatTheServerReadsItBackEqual() {
		final String written = (String) js("return sciJobs.serialize(arguments[0]);", json);
		assertEquals(drawing, server.toDrawing(written));
		assertEquals(JsonParser.parseString(json), JsonParser.parseString(server.toJSON(server.toDrawing(written))));
	}

	private static String refresh(String drawingJson) {
		js("sciJobs.refresh(arguments[0]);", drawingJson);
		return (String) new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> js("return sciJobs.loaded();"));
	}

	/**
	 * Data sets fetch their time range of /multi/ds (with the points before and after), data URL
	 * cells their rich texts by timestamp, rich text URL cells their text; a graph draws its data
	 * and shows the values under the mouse in each hover mode.
	 */
	@Test
	void loadsTheDataOfGraphsAndTablesDrawsAndHoversThem() {
		assertTrue(refresh(json.replace("remark.json", "missing.json")).contains("c-remark failed: null\n"));
		assertEquals(String.join("\n", //
				"c-data: 1704067200=3.2 m 1704074400=3.4 m ", //
				"c-remark: calm", //
				"A: LINEAR (1704074400,3.4)(1704081600,3.55)(1704088800,3.6)(1704096000,3.55)(1704103200,3.4) 1704074400..1704103200 3.4..3.6", //
				"XY: LINEAR (1704067200,17,4)(1704078000,15.5,4.5)(1704088800,12,5)(1704099600,8.5,5.5)(1704110400,7,-)(1704121200,8.5,6.5)"
						+ "(1704132000,12,7)(1704142800,15.5,7.5)(1704153600,17,8) 1704067200..1704153600 7..17 4..8", //
				""), refresh(json));

		// the time key cell's background in the first row of data, the level under its curve
		assertEquals("255,0,0,255 legend height true", js("return sciJobs.draw(260, 440);"));
		assertEquals("255,0,0,255 legend height true", js("return sciJobs.draw(50, 150);"));
		assertEquals("0,0,0,0 legend height true", js("return sciJobs.draw(154, 150);"));

		// the level 3.6 at 06:00 is at (50, 200)
		assertEquals(DOT + " (2024-01-01 06:00:00.0,3.6)<br/>", plain(js("return sciJobs.hover(50, 200, 'SNAP_DISTANCE');")));
		assertEquals(",&boxdr; (2024-01-01 06:00:00.0,3.6)<br/>" + DOT + " <b>x=</b>2024-01-01 07:12:00.0,<b>y=</b>3.57<br/>"
				+ "&boxur; (2024-01-01 08:00:00.0,3.55)<br/>", plain(js("return sciJobs.hover(60, 150, 'VERTICAL');")));
		assertEquals("&boxdr; (2024-01-01 02:00:00.0,3.4)<br/>" + DOT + " <b>x=</b>2024-01-01 03:20:00.0,<b>y=</b>3.5<br/>"
				+ "&boxur; (2024-01-01 04:00:00.0,3.55)<br/>&boxdr; (2024-01-01 08:00:00.0,3.55)<br/>" + DOT
				+ " <b>x=</b>2024-01-01 08:40:00.0,<b>y=</b>3.5<br/>&boxur; (2024-01-01 10:00:00.0,3.4)<br/>",
				plain(js("return sciJobs.hover(60, 150, 'HORIZONTAL');")));
	}

	private static final String DOT = "&bull;";

	/**
	 * The tooltip without the colour spans around its marks.
	 */
	private static String plain(Object html) {
		return ((String) html).replaceAll("<span style=\"color:rgba\\(255,0,0, 1\\);\">([^<]*)</span>", "$1");
	}
}
