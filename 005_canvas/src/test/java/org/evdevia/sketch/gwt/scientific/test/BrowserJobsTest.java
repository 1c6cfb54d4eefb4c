/*
 * Tests the scientific client end to end in a headless browser. start runs once: it starts a
 * service host, parses a drawing XML through the host's validating handler, turns it into JSON
 * with the server's handler and opens the test page, and everything it sets up is kept in static
 * fields shared by all tests. The tests call the page's sciJobs functions through JavaScript, or
 * drive the editor with Selenium clicks and typing, then hand the page's JSON back to the same
 * server handler and compare what it reads with expected values. Tests that edit start with edit,
 * which reloads the page, so edits do not carry over between tests.
 */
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
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The scientific client's jobs, in headless Chromium on the test page (ClientJobs) that the
 * service host serves, with a drawing of a table and two graphs that the server reads from XML and
 * writes as JSON, and data from the host's stand-in data source behind /multi/ds.
 */
class BrowserJobsTest {
	/**
	 * Serves the test page and the data; its port is read after start to build page URLs.
	 */
	private static ServiceHost host;
	private static WebDriver driver;
	/**
	 * The same handler wrote json and reads back whatever the page saves, so both directions use
	 * the server's rules.
	 */
	private static JSONShapeSerialisationHandler server;
	/**
	 * Parsed once from XML; it is the expected value in the round-trip test.
	 */
	private static Drawing drawing;
	/**
	 * The server's JSON form of the drawing, which every test hands to the page.
	 */
	private static String json;

	@BeforeAll
	static void start() throws Exception {
		final ServiceHost.Settings settings = new ServiceHost.Settings();
		settings.port = 0;
		settings.webRoots = List.of("target/gwt-test-war");
		// The data sets' URLs name paths under /ts/, for example up0=/ts/level and up0=/ts/flow.
		settings.dataSources.put("/ts/", "../stubs/host/data");
		settings.configurations.put("org.evdevia.sketch.scientific", Map.of());
		host = new ServiceHost(settings);
		host.start();

		final IShapeXmlServiceFactory xml = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IShapeXmlServiceFactory.class);
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// The validator needs namespace-aware parsing to check elements against their schema.
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = xml.newContentHandler();
		final ValidatorHandler validator = xml.newValidatorHandler();
		validator.setContentHandler(handler);
		// Events flow from the reader to the validator and then to the entities handler, so the
		// handler only sees a document the validator has checked.
		reader.setContentHandler(validator);
		try (InputStream in = BrowserJobsTest.class.getResourceAsStream("/org/evdevia/sketch/gwt/scientific/drawing.xml")) {
			reader.parse(new InputSource(in));
		}
		drawing = (Drawing) handler.getParsedEntity();
		server = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IJSONShapeSerialisationHandlerFactory.class)
				.newJSONShapeSerialisationHandler();
		json = server.toJSON(drawing);

		final ChromeOptions options = new ChromeOptions();
		// Collects the browser console log at every level.
		options.setCapability("goog:loggingPrefs", Map.of("browser", "ALL"));
		options.setBinary("/usr/bin/chromium");
		// click, hover and ink compute fixed pixel positions, so the window size is kept fixed.
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
				"--disable-sync", "--no-first-run", "--window-size=1800,1400");
		driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new java.io.File("/usr/bin/chromedriver")).build(),
				options);
		driver.get("http://127.0.0.1:" + host.getPort() + "/scijobs/ClientJobs.html");
		// until keeps polling while the function returns null or false, so this waits until the
		// page has defined sciJobs.
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> js("return window.sciJobs !== undefined;"));
	}

	@AfterAll
	static void stop() throws Exception {
		// The null checks let stop run even when start failed before creating the driver or host.
		if (driver != null)
			driver.quit();
		if (host != null)
			host.stop();
	}

	/**
	 * Arguments become arguments[0], arguments[1] and so on in the script; Selenium returns
	 * JavaScript strings as String and whole numbers as Long.
	 */
	private static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	/**
	 * Expects one line per shape visited, each naming its parent; the XY data set's unset bounds
	 * appear as NaN..NaN.
	 */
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
				"grid level-axis_grid false false null null null parent=level-axis", //
				"caption title Arial-Bold 12 1.2 top-center 4 Level m parent=time-graph", //
				"dataset A /multi/ds?up0=/ts/level Level A line chronological both 1704081600..1704096000 UTC to=0 red-line fill circle 2 false 2"
						+ " Helvetica 7 bottom-center 45 1 2 parent=time-graph ref=rc@A+0", //
				"graph xy-graph(0,300)(100,400) legend=false(110,400) 0 null Arial 8 1 parent=null", //
				"axis x-axis 0..20 4 true 3 0.5 autoscale=false linear null Arial 8 min false null parent=xy-graph", //
				"grid x-axis_grid false false null null null parent=x-axis", //
				"axis y-axis 1..10 5 false 3 0.5 autoscale=false logarithmic null Arial 8 min false null parent=xy-graph", //
				"grid y-axis_grid false false null null null parent=y-axis", //
				"dataset XY /multi/ds?up0=/ts/flow Flow point parametrized null NaN..NaN null to=null thin null circle 2 false 0 null 0 null 0 0 0"
						+ " parent=xy-graph", //
				""), js("return sciJobs.revive(arguments[0]);", json));
	}

	/**
	 * What the server wrote reads back equal, display rules and unset bounds included.
	 */
	@Test
	void serializesTheDrawingSoThatTheServerReadsItBackEqual() {
		// The client's JSON must read back equal to the drawing parsed from XML.
		final String written = (String) js("return sciJobs.serialize(arguments[0]);", json);
		assertEquals(drawing, server.toDrawing(written));
		// Compares parsed trees, so key order and whitespace do not matter, only keys and values.
		assertEquals(JsonParser.parseString(json), JsonParser.parseString(server.toJSON(server.toDrawing(written))));
	}

	/**
	 * Starts loading on the page and waits up to 10 seconds for sciJobs.loaded to return its
	 * report.
	 */
	private static String refresh(String drawingJson) {
		js("sciJobs.refresh(arguments[0]);", drawingJson);
		return (String) new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> js("return sciJobs.loaded();"));
	}

	/**
	 * Data sets fetch their time range of /multi/ds (with the points before and after), data URL
	 * cells their rich texts by timestamp, rich text URL cells their text; tables and graphs draw
	 * them.
	 */
	@Test
	void loadsTheDataOfGraphsAndTablesAndDrawsIt() {
		// Pointing the remark cell at missing.json makes its fetch fail; the second refresh uses
		// the unchanged JSON.
		assertTrue(refresh(json.replace("remark.json", "missing.json")).contains("c-remark failed: null\n"));
		// Data set A's range is 1704081600..1704096000 with prevNext=both, and the points loaded
		// run from 1704074400 to 1704103200, one point of 7200 s beyond each end.
		assertEquals(String.join("\n", //
				"c-data: 1704067200=3.2 m 1704074400=3.4 m ", //
				"c-remark: calm", //
				"A: LINEAR (1704074400,3.4)(1704081600,3.55)(1704088800,3.6)(1704096000,3.55)(1704103200,3.4) 1704074400..1704103200 3.4..3.6", //
				"XY: LINEAR (1704067200,17,4)(1704078000,15.5,4.5)(1704088800,12,5)(1704099600,8.5,5.5)(1704110400,7,-)(1704121200,8.5,6.5)"
						+ "(1704132000,12,7)(1704142800,15.5,7.5)(1704153600,17,8) 1704067200..1704153600 7..17 4..8", //
				""), refresh(json));

		// the time key cell's background in the first row of data, the level under its curve
		assertEquals("255,0,0,255 legend height true", js("return sciJobs.draw(260, 440);"));
		// The time axis spans 1704067200..1704153600 over x 0..200, so 432 s per unit: x = 50 is
		// 1704088800, where A is at its top of 3.6, so y = 150 lies under the curve, while x = 154
		// is past A's last loaded point at about x = 83, where nothing is drawn.
		assertEquals("255,0,0,255 legend height true", js("return sciJobs.draw(50, 150);"));
		assertEquals("0,0,0,0 legend height true", js("return sciJobs.draw(154, 150);"));
	}

	/**
	 * Set by edit; click and hover move relative to it, so edit must run first.
	 */
	private static WebElement canvas;

	/**
	 * The drawing in the editor, on a new page.
	 */
	private static void edit() {
		// A fresh page drops the previous test's edits before the JSON is opened in the editor.
		driver.get("http://127.0.0.1:" + host.getPort() + "/scijobs/ClientJobs.html");
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> js("return window.sciJobs !== undefined;"));
		js("sciJobs.edit(arguments[0]);", json);
		canvas = driver.findElement(By.className("gwt-entities-canvas-Workbench"));
	}

	/**
	 * Clicks the point of the drawing; the workbench shows the drawing (400 x 500) at scale 0.96
	 * from (58, 490), y upwards.
	 */
	private static void click(double x, double y) {
		// For example, click(20, 20) lands at 58 + 19.2 and 490 - 19.2, rounded to 77 and 471,
		// before the shift of 250 on each axis.
		new Actions(driver).moveToElement(canvas, (int) Math.round(58 + 0.96 * x) - 250, (int) Math.round(490 - 0.96 * y) - 250).click()
				.perform();
	}

	private static void tool(String name) {
		// Tools are found by their title attribute.
		driver.findElement(By.cssSelector("[title='" + name + "']")).click();
	}

	private static JsonArray savedShapes() {
		final String saved = (String) js("return sciJobs.saved();");
		// The saved JSON goes through the server in both directions, so assertions see the
		// server's form; the drawing's table and two graphs are shapes 0 to 2, and new shapes
		// follow from 3.
		return JsonParser.parseString(server.toJSON(server.toDrawing(saved))).getAsJsonObject().getAsJsonArray("layers").get(0)
				.getAsJsonObject().getAsJsonObject("shapes").getAsJsonArray("shapes");
	}

	/**
	 * Each tool creates its shape from the points clicked and opens its editor; the server reads
	 * the drawing with them.
	 */
	@Test
	void createsTablesAndGraphsWithTheirTools() {
		// Each graph tool takes three clicks, for p1, p2 and the legend point p3; the table tool
		// takes two.
		edit();
		tool("Time-dependent Graph");
		click(20, 20);
		click(180, 80);
		click(250, 80);
		tool("Parametric Graph");
		click(250, 20);
		click(380, 80);
		click(300, 200);
		tool("Table");
		click(120, 300);
		click(220, 250);
		// The table tool leaves its editor dialog open, and the shapes are read while it is open.
		assertTrue(driver.findElement(By.className("gwt-DialogBox")).getText().startsWith("Table"));
		final JsonArray shapes = savedShapes();
		// The stored points match the clicks; the parametric graph has no timezone, so graph()
		// prints null.
		assertEquals("Graph (20,20)(180,80)(250,80) 141 abscissa 0..31536000 Europe/Berlin ordinates 1 autoscale on", graph(shapes.get(3)));
		assertEquals("Graph (250,20)(380,80)(300,200) 141 abscissa 0..1 null ordinates 1 autoscale on", graph(shapes.get(4)));
		final JsonObject table = shapes.get(5).getAsJsonObject();
		// The clicks (120,300) and (220,250) are stored as corners (120,250) and (220,300), with
		// two 50-wide columns and one row of 25. cellBorders holds 2 × rows + 1 lists, which is 3
		// here and 7 for three rows in editsATable.
		assertEquals("(120,250)(220,300) [50,50] [25.0] 3 borders thin, 2 cells RichtextTableCell red", pt(table.get("p1")) + pt(table.get("p2"))
				+ " [" + Math.round(table.getAsJsonArray("colWidths").get(0).getAsDouble()) + ","
				+ Math.round(table.getAsJsonArray("colWidths").get(1).getAsDouble()) + "] " + table.get("rowHeights") + " "
				+ table.getAsJsonArray("cellBorders").size() + " borders "
				+ table.getAsJsonArray("cellBorders").get(1).getAsJsonArray().get(2).getAsJsonObject().get("stroke").getAsString() + ", "
				+ table.getAsJsonArray("cells").size() + " cells "
				+ table.getAsJsonArray("cells").get(1).getAsJsonObject().get("shapeType").getAsString().substring(39) + " "
				+ table.getAsJsonArray("cells").get(1).getAsJsonObject().get("color").getAsString());
	}

	/**
	 * Rounding hides the fractions left by clicks that land on whole pixels and are scaled by
	 * 0.96.
	 */
	private static String pt(JsonElement p) {
		return "(" + Math.round(p.getAsJsonObject().get("x").getAsDouble()) + "," + Math.round(p.getAsJsonObject().get("y").getAsDouble()) + ")";
	}

	private static String graph(JsonElement e) {
		final JsonObject g = e.getAsJsonObject();
		final JsonObject a = g.getAsJsonObject("abscissa");
		// An abscissa without a timezone key prints null instead of failing.
		return g.get("shapeType").getAsString().substring(39) + " " + pt(g.get("p1")) + pt(g.get("p2")) + pt(g.get("p3")) + " "
				+ Math.round(g.get("legendWidth").getAsDouble()) + " abscissa " + Math.round(a.get("min").getAsDouble()) + ".."
				+ Math.round(a.get("max").getAsDouble()) + " " + (a.has("timezone") ? a.get("timezone").getAsString() : null) + " ordinates "
				+ g.getAsJsonArray("ordinates").size() + " autoscale " + a.get("autoscaleMode").getAsString();
	}


	private static void tab(String name) {
		driver.findElement(By.xpath("//div[contains(@class,'gwt-TabBarItem')]//div[text()='" + name + "']")).click();
	}

	private static void type(WebElement input, String text) {
		input.clear();
		// TAB after the text moves focus out of the field once typing is done.
		input.sendKeys(text, Keys.TAB);
	}

	/**
	 * The graph's editor changes the legend, an axis and adds a data set through the data URL
	 * editor, the grid of an axis, the text of a caption and the abscissa's distance to its range
	 * constraint; applied, the graph holds them, the abscissa follows, the graph draws the caption
	 * and loads the new data.
	 */
	@Test
	void editsAGraph() {
		edit();
		// Selects the time graph, which lies in (0,100)..(200,200).
		js("sciJobs.select();");
		click(100, 150);
		type(driver.findElement(By.xpath("//td[text()='Legend Width']/following-sibling::td//input")), "100");
		tab("Axes");
		// Several Distance inputs exist, and only the visible one belongs to the tab shown.
		type(driver.findElements(By.xpath("//td[div[text()='Distance']]/following-sibling::td/input")).stream().filter(WebElement::isDisplayed)
				.findFirst().get(), "3600");
		driver.findElement(By.xpath("//*[text()='Ordinate 1']")).click();
		// After Ordinate 1 is chosen, its type select is the second one that offers logarithmic.
		new Select(driver.findElements(By.xpath("//select[option[@value='logarithmic']]")).get(1)).selectByValue("logarithmic");
		driver.findElements(By.xpath("//label[text()='Show Grid']")).stream().filter(WebElement::isDisplayed).findFirst().get().click();
		// Measured before the caption changes: the drawn pixels in the band 30 high above the
		// graph, over x 0..200.
		final long title = ink(0, 205, 200, 30);
		tab("Captions");
		driver.findElement(By.xpath("//*[text()='Top center' and not(self::option)]")).click();
		// The rich text area is an iframe, so typing needs a switch into it and back out.
		driver.switchTo().frame(driver.findElements(By.className("gwt-RichTextArea")).stream().filter(WebElement::isDisplayed).findFirst().get());
		driver.findElement(By.tagName("body")).sendKeys(Keys.chord(Keys.CONTROL, "a"), "Water level in metres");
		driver.switchTo().defaultContent();
		tab("Datasets");
		driver.findElement(By.xpath("//*[text()='<new dataset>']")).click();
		final WebElement frame = driver.findElement(By.xpath("//iframe[contains(@src,'DataUrlEditor')]"));
		driver.switchTo().frame(frame);
		// Waits until the data URL editor has put in its starting URL, so that this value does not
		// overwrite the typed one.
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> !d.findElement(By.name("resourceUrl")).getAttribute("value").isEmpty());
		type(driver.findElement(By.name("resourceUrl")), "/multi/ds?up0=/ts/flow");
		type(driver.findElement(By.name("label")), "Flow");
		driver.findElement(By.tagName("button")).click();
		driver.switchTo().defaultContent();
		driver.findElement(By.xpath("//button[text()='Apply']")).click();

		final JsonObject graph = savedShapes().get(1).getAsJsonObject();
		assertEquals(100, graph.get("legendWidth").getAsDouble());
		final JsonObject level = graph.getAsJsonArray("ordinates").get(0).getAsJsonObject();
		assertEquals("logarithmic grid true thin", level.get("type").getAsString() + " grid " + level.getAsJsonObject("grid").get("show") + " "
				+ level.getAsJsonObject("grid").get("regularStroke").getAsString());
		final JsonObject time = graph.getAsJsonObject("abscissa");
		// A distance of 3600 shifts both ends of 1704067200..1704153600 by 3600, giving
		// 1704070800..1704157200.
		assertEquals("1704070800..1704157200 UTC 3600", Math.round(time.get("min").getAsDouble()) + ".." + Math.round(time.get("max").getAsDouble())
				+ " " + time.get("timezone").getAsString() + " "
				+ Math.round(time.getAsJsonArray("constraintRefs").get(0).getAsJsonObject().get("offset").getAsDouble()));
		assertEquals("Water level in metres", graph.getAsJsonArray("captions").get(0).getAsJsonObject().getAsJsonObject("text").get("text")
				.getAsString());
		// the longer title above the graph
		assertTrue(ink(0, 205, 200, 30) > 2 * title);
		final JsonObject flow = graph.getAsJsonArray("datasets").get(1).getAsJsonObject();
		assertEquals("/multi/ds?up0=/ts/flow Flow line chronological both thin rc", flow.get("dataUrl").getAsString() + " "
				+ flow.get("label").getAsString() + " " + flow.get("graphStyle").getAsString() + " " + flow.get("dataMapping").getAsString()
				+ " " + flow.get("prevNext").getAsString() + " " + flow.get("lineStyle").getAsString() + " "
				+ flow.getAsJsonArray("constraintRefs").get(0).getAsJsonObject().get("constraint").getAsString());
		// Both sets load: 5 points for A and 9 for Flow, the counts seen in the loading test.
		assertEquals("Level A=5 Flow=9 ", new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> js("return sciJobs.loadedSets();")));
	}

	/**
	 * The tooltip of each hover tool with the mouse at the point of the drawing.
	 */
	private static String hover(String tool, double x, double y) {
		tool(tool);
		new Actions(driver).moveToElement(canvas, (int) Math.round(58 + 0.96 * x) - 250, (int) Math.round(490 - 0.96 * y) - 250).perform();
		// Returning null keeps the wait polling until a tooltip with text shows up.
		return new WebDriverWait(driver, Duration.ofSeconds(5)).until(d -> {
			final List<WebElement> tips = d.findElements(By.className("gwt-entities-canvas-Tooltip"));
			return tips.isEmpty() || tips.get(0).getText().isEmpty() ? null : tips.get(0).getText();
		});
	}

	/**
	 * The hover tools show the values of the data at the mouse: where the vertical or horizontal
	 * line through it crosses the data, or the points near it.
	 */
	@Test
	void hoverToolsShowTheValuesAtTheMouse() {
		edit();
		// The tooltips need loaded data, so this waits for it first.
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> js("return sciJobs.loadedSets();"));
		// the level 3.6 at 06:00 is at (50, 200); y = 150 is 3.5, x = 75 is 09:00
		assertEquals("\u250c (2024-01-01 08:00:00.0,3.55)\n\u2022 x=2024-01-01 09:00:00.0,y=3.475\n\u2514 (2024-01-01 10:00:00.0,3.4)",
				hover("Vertical Hover Tool", 75, 150));
		// The horizontal line at 3.5 crosses the curve twice, once while it rises from 3.4 to 3.55
		// and once while it falls back, and each crossing is listed with the points on either
		// side.
		assertEquals("\u250c (2024-01-01 02:00:00.0,3.4)\n\u2022 x=2024-01-01 03:20:00.0,y=3.5\n\u2514 (2024-01-01 04:00:00.0,3.55)\n"
				+ "\u250c (2024-01-01 08:00:00.0,3.55)\n\u2022 x=2024-01-01 08:40:00.0,y=3.5\n\u2514 (2024-01-01 10:00:00.0,3.4)",
				hover("Horizontal Hover Tool", 75, 150));
		assertEquals("\u2022 (2024-01-01 06:00:00.0,3.6)", hover("Point Hover Tool", 50, 200));
	}

	private static WebElement draft() {
		// Of the positioned canvases in the dialog, takes the first one whose top is lower than
		// 300 px on the page.
		return (WebElement) js("return [...document.querySelectorAll('.gwt-DialogBox canvas')].filter(c => c.parentElement.style.position != '')"
				+ ".find(c => c.getBoundingClientRect().top > 300);");
	}

	private static void cell(int x, int y) {
		final WebElement d = draft();
		// x and y count from the canvas's top left, and the offsets Selenium takes are from the
		// element's centre, so half the size is subtracted.
		new Actions(driver).moveToElement(d, x - d.getSize().getWidth() / 2, y - d.getSize().getHeight() / 2).click().perform();
	}

	private static void cells(int x0, int y0, int x1, int y1) {
		final WebElement d = draft();
		// Drags from the first cell to the second, which selects the cells in between.
		new Actions(driver).moveToElement(d, x0 - d.getSize().getWidth() / 2, y0 - d.getSize().getHeight() / 2).clickAndHold()
				.moveByOffset(x1 - x0, y1 - y0).release().perform();
	}

	/**
	 * Picks the URL in the editor of that result type.
	 */
	private static void pickUrl(String resultType, String url) {
		// Each attempt switches back to the top document and then into the editor's iframe again,
		// until its form reports the expected result type.
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> {
			d.switchTo().defaultContent();
			d.switchTo().frame(d.findElement(By.xpath("//iframe[contains(@src,'DataUrlEditor')]")));
			return resultType.equals(js("return document.forms.urlEditorForm ? document.forms.urlEditorForm.resultType.value : null;"));
		});
		type(driver.findElement(By.name("resourceUrl")), url);
		driver.findElement(By.tagName("button")).click();
		driver.switchTo().defaultContent();
		// the cell panel hands its changes on 100 ms later
		new Actions(driver).pause(Duration.ofMillis(300)).perform();
	}

	private static void button(String title) {
		driver.findElement(By.cssSelector(".gwt-DialogBox [title='" + title + "']")).click();
	}

	private static void cellType(String type) {
		// The cell type select is found by its Associated Timestamp option.
		new Select(driver.findElement(By.xpath("//select[option[text()='Associated Timestamp']]"))).selectByVisibleText(type);
	}

	/**
	 * Picks the border position (its index in CellBorderSelector.ALL_POSITIONS), then the stroke
	 * (its index in the palette, after none).
	 */
	private static void border(int position, int stroke) {
		// The first selector picks the border position and the second the stroke.
		final List<WebElement> selectors = driver.findElements(By.cssSelector(".gwt-DialogBox [title^='Select a stroke style'] canvas"));
		selectors.get(0).click();
		driver.findElements(By.cssSelector(".gwt-PopupPanel canvas")).get(position).click();
		selectors.get(1).click();
		driver.findElements(By.cssSelector(".gwt-PopupPanel canvas")).get(stroke).click();
	}

	/**
	 * The number of pixels of the drawing's rectangle from (x, y) that pass the test of the
	 * colour d[i..i+3], drawn as sciJobs.draw does.
	 */
	private static long ink(int x, int y, int w, int h, String test) {
		// getImageData counts rows from the top while the drawing's y points up, so the band
		// starts at 500 - y - h; ink(0, 205, 200, 30) reads rows 265 to 294. d holds four bytes
		// (RGBA) per pixel, hence the step of 4.
		return (Long) js("sciJobs.draw(0, 0); const d = document.querySelector('body > canvas').getContext('2d').getImageData(arguments[0],"
				+ " 500 - arguments[1] - arguments[3], arguments[2], arguments[3]).data; let n = 0;"
				+ " for (let i = 0; i < d.length; i += 4) if (" + test + ") n++; return n;", x, y, w, h);
	}

	private static long ink(int x, int y, int w, int h) {
		// Counts every pixel that is not fully transparent.
		return ink(x, y, w, h, "d[i + 3] > 0");
	}

	/**
	 * In the table's editor rows and columns are inserted and deleted, cells joined and split and
	 * given each kind, a data cell its URL through the data URL editor, a border set and the
	 * fold-out direction changed; applied, the table holds them and draws the border.
	 */
	@Test
	void editsATable() {
		edit();
		tool("Table");
		click(120, 300);
		click(220, 250);
		// 1 row of 2 cells, 50 x 25 each
		button("Insert row after current row.");
		button("Insert column after current column.");
		button("Delete Column");
		// Drags across the first row and joins it into one 2x1 cell.
		cells(25, 12, 75, 12);
		button("Join selected cells.");
		cell(25, 37);
		cellType("Associated Timestamp");
		cell(75, 37);
		cellType("Time-Dependent Data");
		// from the editor listed second
		new Select(driver.findElement(By.xpath("//select[option[text()='Data URL']]"))).selectByVisibleText("Data URL");
		// The data URL editor reports an empty result type here.
		pickUrl("", "remote.json");
		button("Insert row after current row.");
		// a static cell made dynamic takes the URL chosen last; one picked for it keeps its kind
		cell(25, 62);
		cellType("Dynamic Text");
		driver.findElements(By.className("gwt-scientific-url-label")).stream().filter(WebElement::isDisplayed).findFirst().get().click();
		pickUrl("org.evdevia.sketch.richtext.base.ITextEntity", "remark.json");
		cells(25, 62, 75, 62);
		button("Join selected cells.");
		// Joining and then splitting the third row leaves two 1x1 cells again.
		button("Split selected cells.");
		// the first row's bottom border red: the position (CellBorderSelector.ALL_POSITIONS), then the stroke (none, thin, red-line)
		cell(25, 12);
		border(7, 2);
		new Actions(driver).pause(Duration.ofMillis(300)).perform();
		// The fold-out direction is set to up, which is read back as foldoutDirection.
		new Select(driver.findElement(By.cssSelector(".gwt-DialogBox [title='Fold Out Direction of Data Cells']"))).selectByValue("up");
		driver.findElement(By.xpath("//button[text()='Apply']")).click();

		final JsonObject table = savedShapes().get(3).getAsJsonObject();
		String cells = "";
		for (JsonElement e : table.getAsJsonArray("cells")) {
			final JsonObject c = e.getAsJsonObject();
			cells += c.get("shapeType").getAsString().substring(39) + " " + c.get("colspan") + "x" + c.get("rowspan") + " "
					+ (c.get("content").isJsonPrimitive() ? c.get("content").getAsString() : "text") + (c.has("innerBorder") ? " inner" : "")
					+ (c.has("disposition") ? " " + c.get("disposition").getAsString() : "") + ", ";
		}
		// Three rows of 25 and two columns give 7 border lists, and the cells are listed row by
		// row.
		assertEquals("up [25.0,25.0,25.0] 2 7: RichtextTableCell 2x1 text, TimeKeyTableCell 1x1 UTC inner, DataUrlTableCell 1x1 remote.json inner"
				+ " primary, RichtextUrlTableCell 1x1 remark.json, RichtextTableCell 1x1 text, ", table.get("foldoutDirection").getAsString() + " "
				+ table.get("rowHeights") + " " + table.getAsJsonArray("colWidths").size() + " " + table.getAsJsonArray("cellBorders").size() + ": "
				+ cells);
		// The third list is the line under the first row, one entry per column, and both entries
		// got the red stroke.
		final JsonArray below = table.getAsJsonArray("cellBorders").get(2).getAsJsonArray();
		assertEquals("red-line red-line", below.get(0).getAsJsonObject().get("stroke").getAsString() + " "
				+ below.get(1).getAsJsonObject().get("stroke").getAsString());
		// the red line 25 below the table's top
		assertTrue(ink(120, 273, 100, 4, "d[i] > 200 && d[i + 1] < 100") > 50);
	}
}
