/*
 * Drives the sketch editor in headless Chromium against a service host started once, and checks
 * what it draws on its canvas, the dialogs and tree it shows, and the JSON it writes into its
 * page's form. open loads the page and derives the world-to-pixel mapping that at, click, drag and
 * pixel rely on; since drawing, data loading and hand-back happen after events, tests wait with
 * until, untilPixel or handedBack before asserting. Some tests then read the handed-back JSON with
 * the host's own JSON handler. The host, the one browser and the mapping are static and shared by
 * all tests.
 */
package org.evdevia.sketch.gwt.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.host.ServiceHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.interactions.Actions;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The sketch editor's jobs, in headless Chromium, on the host started with the README's settings:
 * the example drawing (stubs/host/example/drawing.json, A4 landscape, 842 x 595 points) or a new
 * one, or one that the test writes into the folder drawings. Coordinates are world coordinates, in
 * points with y up.
 */
class BrowserJobsTest {
	/**
	 * Served as an extra web root, so a file written here is reachable at base plus its name.
	 */
	@TempDir
	static Path drawings;

	private static ServiceHost host;
	private static WebDriver driver;
	private static String base;

	/**
	 * World-to-canvas mapping set by open: canvas x = scale * x + dx and canvas y = dy - scale *
	 * y, y being flipped.
	 */
	private static double scale, dx, dy;

	@BeforeAll
	static void start() throws Exception {
		// The README's settings, whose folders are relative to the repository root.
		final ServiceHost.Settings settings = ServiceHost.readSettings(Path.of("../stubs/host/settings.json"));
		// The test runs from 019_editor, so each folder of the settings is made relative to the
		// parent folder.
		final List<String> roots = new ArrayList<>();
		for (String root : settings.webRoots)
			roots.add("../" + root);
		// Added last, after the README's roots.
		roots.add(drawings.toString());
		settings.webRoots = roots;
		settings.dataSources.replaceAll((prefix, folder) -> "../" + folder);
		settings.vectorImages = "../" + settings.vectorImages;
		settings.tiledImages = "../" + settings.tiledImages;
		// Port 0 lets the host pick a free port, which getPort reads back once the host has
		// started.
		settings.port = 0;
		host = new ServiceHost(settings);
		host.start();
		base = "http://127.0.0.1:" + host.getPort();

		final ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		// The window size fixes the canvas size, since SketchEditor gives the workbench the client
		// width minus 340 pixels for the toolbox and tree columns.
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
				"--disable-sync", "--no-first-run", "--window-size=1400,900");
		driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
	}

	/**
	 * Both are null-checked because start may have failed before creating them.
	 */
	@AfterAll
	static void stop() throws Exception {
		if (driver != null)
			driver.quit();
		if (host != null)
			host.stop();
	}

	/**
	 * The extra arguments reach the script as arguments[0], arguments[1] and so on.
	 */
	private static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	/**
	 * Polls for up to 20 seconds until the script returns exactly true; a non-boolean result
	 * counts as not yet.
	 */
	private static void until(String script, Object... args) {
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> Boolean.TRUE.equals(js(script, args)));
	}

	/**
	 * Opens the editor on the drawing of that URL (null: a new drawing) and works out the
	 * workbench's metric: the 842 x 595 page fitted into the canvas with a margin of 10 pixels.
	 */
	private static void open(String drawingUrl) {
		// SketchEditor.html is expected to copy the query's drawingUrl into its form field;
		// without it the editor makes a new drawing.
		driver.get(base + "/sketcheditor/SketchEditor.html" + (drawingUrl == null ? "" : "?drawingUrl=" + drawingUrl));
		// The workbench canvas only exists once the drawing is loaded and edit has built the
		// layout.
		until("return document.querySelector('canvas.gwt-entities-canvas-Workbench') != null;");
		final double w = ((Number) js("return document.querySelector('canvas.gwt-entities-canvas-Workbench').width;")).doubleValue();
		final double h = ((Number) js("return document.querySelector('canvas.gwt-entities-canvas-Workbench').height;")).doubleValue();
		// The 842 x 595 page fitted inside a 10 pixel margin on each side. Example with a 1000 x
		// 600 canvas: scale = min(980 / 842, 580 / 595) = min(1.164, 0.975) = 0.975.
		scale = Math.min((w - 20) / 842, (h - 20) / 595);
		// Centres the page horizontally; with that example, dx = (1000 - 821) / 2, about 89.7, the
		// pixel column of world x = 0.
		dx = (w - scale * 842) / 2;
		// The pixel row of world y = 0, the page's lower edge; with that example dy = (600 + 580)
		// / 2 = 590, and world y = 595 maps to 590 - 580 = 10.
		dy = (h + scale * 595) / 2;
	}

	private static WebElement canvas() {
		return driver.findElement(By.cssSelector("canvas.gwt-entities-canvas-Workbench"));
	}

	/**
	 * The mouse over the world point; Selenium's offsets count from the canvas centre.
	 */
	private static Actions at(Actions a, double x, double y) {
		final WebElement c = canvas();
		// moveToElement counts from the element's centre, so half the width and height are taken
		// off the canvas pixel; with a 1000 pixel canvas, pixel column 100 becomes offset -400.
		return a.moveToElement(c, (int) Math.round(scale * x + dx) - c.getSize().getWidth() / 2,
				(int) Math.round(dy - scale * y) - c.getSize().getHeight() / 2);
	}

	private static void click(double x, double y) {
		at(new Actions(driver), x, y).click().perform();
	}

	private static void drag(double x1, double y1, double x2, double y2) {
		// Press at the start point, then a move through the midpoint before the end point, so the
		// canvas gets a move between press and end rather than jumping there.
		Actions a = at(new Actions(driver), x1, y1).clickAndHold();
		a = at(a, (x1 + x2) / 2, (y1 + y2) / 2);
		at(a, x2, y2).release().perform();
	}

	/**
	 * The colour drawn at the world point, e.g. "255,0,0".
	 */
	private static String pixel(double x, double y) {
		// Reads one pixel of the canvas backing store at the mapped position and keeps only red,
		// green and blue, dropping alpha.
		return (String) js("var c = document.querySelector('canvas.gwt-entities-canvas-Workbench');"
				+ "return Array.prototype.slice.call(c.getContext('2d').getImageData(arguments[0], arguments[1], 1, 1).data, 0, 3).join();",
				Math.round(scale * x + dx), Math.round(dy - scale * y));
	}

	private static void untilPixel(double x, double y, String rgb) {
		// Waits for the colour since the editor draws after the drawing, its images and its data
		// have arrived.
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> rgb.equals(pixel(x, y)));
	}

	private static void tool(String name) {
		// Tools are found in any toolbox by their title attribute, which holds the tool's name.
		driver.findElement(By.cssSelector(".gwt-entities-canvas-Toolbox [title='" + name + "']")).click();
	}

	private static WebElement editor(String shapeName) {
		final WebElement dialog = driver.findElement(By.className("gwt-DialogBox"));
		// Waits until the dialog's caption names the shape, so a dialog still showing a previous
		// shape is not taken.
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> dialog.findElement(By.className("Caption")).getText().equals(shapeName));
		return dialog;
	}

	private static void button(WebElement dialog, String text) {
		dialog.findElement(By.xpath(".//button[text()='" + text + "']")).click();
	}

	/**
	 * The drawing the editor handed back to its page, once it holds the condition.
	 */
	private static JsonObject handedBack(String condition) {
		// The condition is JavaScript over d, the field's text; the empty check keeps JSON.parse
		// from running before the first hand-back.
		until("var d = document.forms.sketchEditorForm.drawing.value; return d != '' && " + condition + ";");
		return JsonParser.parseString((String) js("return document.forms.sketchEditorForm.drawing.value;")).getAsJsonObject();
	}

	private static JsonArray shapes(JsonObject drawing) {
		// Shapes of the first layer only, under layers[0].shapes.shapes.
		return drawing.getAsJsonArray("layers").get(0).getAsJsonObject().getAsJsonObject("shapes").getAsJsonArray("shapes");
	}

	private static JsonObject shape(JsonObject drawing, String id) {
		for (JsonElement s : shapes(drawing))
			if (id.equals(s.getAsJsonObject().get("id").getAsString()))
				return s.getAsJsonObject();
		// Fails the test rather than returning null when no shape has that id.
		throw new AssertionError("no shape " + id);
	}

	private static double coord(JsonObject shape, String point, String xy) {
		return shape.getAsJsonObject(point).get(xy).getAsDouble();
	}

	private static void assertNear(double expected, double actual) {
		// Allows 2 points either way, since clicks land on whole pixels and one pixel spans more
		// than a point when scale is below 1.
		assertTrue(Math.abs(expected - actual) <= 2, expected + " ~ " + actual);
	}

	@Test
	void theDrawingShowsEveryShapeKindWithItsStylesAndRichText() {
		open("/drawing.json");
		// Waiting for the rectangle's red fill means the drawing has been drawn before the
		// single-pixel checks.
		untilPixel(125, 475, "255,0,0");
		assertEquals("0,0,0", pixel(50, 475), "rectangle's thick black stroke");
		assertEquals("0,0,255", pixel(325, 475), "ellipse's blue fill");
		assertEquals("0,153,0", pixel(525, 450), "arc's green fill");
		assertEquals("0,153,0", pixel(725, 460), "closed polyline's green fill");
		assertEquals("0,0,0", pixel(125, 300), "line");
		assertEquals("0,0,255", pixel(395, 300), "arrow's filled head");
		assertEquals("0,0,255", pixel(475, 300), "styled point's filled box");
		assertEquals("255,255,255", pixel(475, 320), "styled point of symbol size 20");
		// The red rich text: bold "Sketch", then "x" and a raised "2".
		final long red = (Long) js("var c = document.querySelector('canvas.gwt-entities-canvas-Workbench'), n = 0;"
				+ "var d = c.getContext('2d').getImageData(arguments[0], arguments[1], arguments[2], arguments[3]).data;"
				+ "for (var i = 0; i < d.length; i += 4) if (d[i] > 200 && d[i + 1] < 60 && d[i + 2] < 60) n++; return n;",
				Math.round(scale * 550 + dx), Math.round(dy - scale * 340), Math.round(scale * 150), Math.round(scale * 40));
		// Counts strongly red pixels in the box from world (550, 340) spanning 150 wide and 40
		// down to y = 300.
		assertTrue(red > 200, "red text pixels: " + red);
	}

	@Test
	void imagesOfEachKindLoadPlainVectorAndTiled() {
		open("/drawing.json");
		// The plain image /map.png and the same file as tiles: red, green, blue and yellow
		// quarters, upright.
		for (double x : new double[] { 50, 450 }) {
			// The plain image at x = 50 and the tiled one at x = 450 share the same quarter
			// layout.
			untilPixel(x + 37, 162, "255,0,0");
			assertEquals("0,255,0", pixel(x + 112, 162));
			assertEquals("0,0,255", pixel(x + 37, 87));
			assertEquals("255,255,0", pixel(x + 112, 87));
		}
		// The vector image of map.svg: magenta above cyan, with a black polyline.
		untilPixel(260, 190, "255,0,255");
		assertEquals("0,255,255", pixel(325, 90));
		assertEquals("0,0,0", pixel(325, 199));
		// loaded images change nothing: the drawing is not handed back
		assertEquals("", js("return document.forms.sketchEditorForm.drawing.value;"));
	}

	@Test
	void eachShapeToolCreatesItsShapeWithTheActiveStyles() {
		// A new drawing, whose palettes hold only the stroke "stroke" and the fill "fill".
		open(null);
		tool("Line");
		click(100, 500);
		click(200, 550);
		tool("Arrow");
		click(250, 500);
		click(350, 550);
		tool("Rectangle");
		click(400, 500);
		click(500, 550);
		tool("Arc");
		click(550, 500);
		click(600, 550);
		click(650, 500);
		tool("Ellipse");
		click(750, 525);
		click(800, 525);
		click(750, 550);
		tool("Point");
		click(100, 400);
		// A polyline closed on its first point, and one finished on its last.
		tool("Polyline");
		click(150, 350);
		click(250, 350);
		click(200, 420);
		// Clicking the first point again closes the polyline.
		click(150, 350);
		click(300, 350);
		click(400, 350);
		click(400, 420);
		// Clicking the last point a second time finishes an open polyline.
		click(400, 420);
		// Waiting for eight shapes means every tool's shape was handed back before any is checked.
		final JsonObject drawing = handedBack("JSON.parse(d).layers[0].shapes.shapes.length == 8");
		final JsonArray shapes = shapes(drawing);
		final String[] types = { "Line", "Arrow", "Rectangle", "Arc", "Ellipse", "StyledPoint", "Polyline", "Polyline" };
		for (int i = 0; i < types.length; i++) {
			final JsonObject s = shapes.get(i).getAsJsonObject();
			assertEquals("org.evdevia.sketch.shapes.entities." + types[i], s.get("shapeType").getAsString());
			assertEquals("stroke", s.get("strokeStyle").getAsString(), types[i]);
			// Lines, arrows and open polylines are not filled.
			if (i > 1 && i < 7)
				assertEquals("fill", s.get("fillStyle").getAsString(), types[i]);
		}
		// The first line started at the click on world x = 100.
		assertNear(100, coord(shapes.get(0).getAsJsonObject(), "p1", "x"));
		assertNear(550, coord(shapes.get(2).getAsJsonObject(), "p2", "y"));
		// The closed polyline keeps three points, the third styled as its close point.
		assertEquals("close", pointStyles(shapes.get(6)).get(2));
		assertEquals(3, pointStyles(shapes.get(6)).size());
		assertEquals(List.of("mid", "mid", "end"), pointStyles(shapes.get(7)));
		// The new drawing's lightBlue fill (0.6, 0.8, 1) times 255 gives 153, 204, 255.
		assertEquals("153,204,255", pixel(450, 525), "rectangle filled light blue");

		// Text and image open their editors.
		tool("Text");
		// One click places the text; the image below takes two clicks for its opposite corners.
		click(100, 200);
		editor("Text");
		assertEquals("org.evdevia.sketch.shapes.entities.Text", shapes(handedBack("JSON.parse(d).layers[0].shapes.shapes.length == 9")).get(8)
				.getAsJsonObject().get("shapeType").getAsString());
		tool("Image");
		click(300, 100);
		click(400, 200);
		editor("Image");
		assertEquals("org.evdevia.sketch.shapes.entities.Image", shapes(handedBack("JSON.parse(d).layers[0].shapes.shapes.length == 10")).get(9)
				.getAsJsonObject().get("shapeType").getAsString());
	}

	private static List<String> pointStyles(JsonElement polyline) {
		final List<String> ret = new ArrayList<>();
		for (JsonElement p : polyline.getAsJsonObject().getAsJsonArray("points"))
			ret.add(p.getAsJsonObject().get("pointStyle").getAsString());
		return ret;
	}

	@Test
	void clickSelectsHoverShowsTheTooltipHandlesReshapeDraggingMoves() {
		open("/drawing.json");
		untilPixel(125, 475, "255,0,0");
		// Hovering over the ellipse only, with no click.
		at(new Actions(driver), 325, 475).perform();
		final WebElement tooltip = driver.findElement(By.className("gwt-entities-canvas-Tooltip"));
		// The tooltip names the shape's type first and its id, here "ellipse", after it.
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> tooltip.getText().contains("ellipse"));
		assertTrue(tooltip.getText().startsWith("Ellipse"), tooltip.getText());

		click(125, 475);
		WebElement dialog = editor("Rectangle");
		// The selected rectangle's corner handle: white with the handle's outline.
		assertEquals("255,255,255", pixel(200, 550));
		// Moves the corner by (50, 30); the other corner p1 must stay at x = 50.
		drag(200, 550, 250, 580);
		// Rectangle is shapes[0] in the example drawing; the condition waits for the moved corner.
		JsonObject drawing = handedBack("JSON.parse(d).layers[0].shapes.shapes[0].p2.x > 220");
		assertNear(250, coord(shape(drawing, "rectangle"), "p2", "x"));
		assertNear(580, coord(shape(drawing, "rectangle"), "p2", "y"));
		assertNear(50, coord(shape(drawing, "rectangle"), "p1", "x"));
		// the open editor shows the new corner; closed, a click on the selected shape opens it again
		final WebElement x2 = dialog.findElement(By.xpath(".//td[text()='p2']/following-sibling::td//input"));
		// The first input in the p2 row is its x coordinate.
		assertNear(250, Double.parseDouble(x2.getDomProperty("value")));
		button(dialog, "Close");
		click(125, 475);
		editor("Rectangle");

		// Dragging the line body rather than a handle moves the whole line by (50, -50): p1.x goes
		// from 50 to 100 and the y of 300 drops to 250.
		drag(125, 300, 175, 250);
		drawing = handedBack("JSON.parse(d).layers[0].shapes.shapes[4].p1.x > 70");
		assertNear(100, coord(shape(drawing, "line"), "p1", "x"));
		assertNear(250, coord(shape(drawing, "line"), "p2", "y"));
		// The line's old place at (125, 300) is now white background.
		assertEquals("255,255,255", pixel(125, 300));
		// The shape hovered before the drag shows no tooltip after it.
		assertTrue(driver.findElements(By.className("gwt-entities-canvas-Tooltip")).stream().noneMatch(WebElement::isDisplayed));
	}

	@Test
	void shapeEditorsShowTheSelectedShapeApplyChangesResetRestores() {
		open("/drawing.json");
		untilPixel(125, 475, "255,0,0");
		final Object[][] shapes = { { 125, 475, "Rectangle" }, { 325, 475, "Ellipse" }, { 525, 450, "Arc" }, { 725, 460, "Polyline" },
				{ 325, 300, "Arrow" }, { 475, 300, "Point" }, { 600, 315, "Text" }, { 125, 300, "Line" } };
		for (Object[] s : shapes) {
			// Each click selects the next shape and replaces the dialog's contents with its
			// editor.
			click((Integer) s[0], (Integer) s[1]);
			// in the window, as far as its size lets it
			assertEquals(true, js("var r = arguments[0].getBoundingClientRect(); return r.left >= 0 && (r.right <= innerWidth || r.left == 0)"
					+ " && r.top >= 0 && (r.bottom <= innerHeight || r.top == 0);", editor((String) s[2])), (String) s[2]);
		}
		// The line editor shows p1 (50, 300); apply moves it, reset shows the shape's value.
		WebElement dialog = editor("Line");
		// The line's p1.x input is picked by its current value '50', not by its position.
		final WebElement x1 = (WebElement) js("return Array.prototype.filter.call(arguments[0].querySelectorAll('input'),"
				+ " function(i) { return i.value == '50'; })[0];", dialog);
		x1.clear();
		x1.sendKeys("80");
		button(dialog, "Apply");
		assertNear(80, coord(shape(handedBack("JSON.parse(d).layers[0].shapes.shapes[4].p1.x == 80"), "line"), "p1", "x"));
		x1.clear();
		x1.sendKeys("10");
		button(dialog, "Reset");
		// Reset shows the shape's applied value 80, not the typed 10.
		assertEquals("80", x1.getDomProperty("value"));
		// The polyline is closed: reset ticks its close box again.
		click(725, 460);
		dialog = editor("Polyline");
		final WebElement close = dialog.findElement(By.cssSelector("input[type=checkbox]"));
		// Unticks the close box without applying, so reset has something to restore.
		close.click();
		button(dialog, "Reset");
		assertTrue(close.isSelected());

		// The text editor: the rich text in its widget.
		click(600, 315);
		dialog = editor("Text");
		final WebElement area = dialog.findElement(By.className("gwt-RichTextArea"));
		// The rich text lives in its own frame, so the driver must enter it to type and leave it
		// before pressing Apply.
		driver.switchTo().frame(area);
		final WebElement body = driver.findElement(By.tagName("body"));
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> body.getText().contains("Sketch"));
		body.click();
		body.sendKeys(Keys.END, " more");
		driver.switchTo().defaultContent();
		button(dialog, "Apply");
		handedBack("d.indexOf(' more') >= 0");

		// The image editor shows the image URL editor page in its frame, with the form filled; the
		// URL typed there comes back into the shape.
		click(125, 125);
		dialog = editor("Image");
		assertEquals("Image URL", dialog.findElement(By.tagName("select")).getText());
		final WebElement frame = dialog.findElement(By.tagName("iframe"));
		// Each poll enters the image editor's frame and leaves it in the finally block, so later
		// lookups run in the top page whatever the poll's outcome.
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> {
			driver.switchTo().frame(frame);
			try {
				return !driver.findElements(By.className("gwt-TextBox")).isEmpty()
						&& "/map.png".equals(driver.findElement(By.className("gwt-TextBox")).getDomProperty("value"));
			} finally {
				driver.switchTo().defaultContent();
			}
		});
		assertEquals(180 + 4, frame.getSize().getHeight());
		driver.switchTo().frame(frame);
		// Walks up from the canvas to the first ancestor whose overflowY is not visible; that one
		// must scroll with auto.
		assertEquals("auto", js("var p = document.querySelector('canvas').parentElement;"
				+ "while (getComputedStyle(p).overflowY == 'visible') p = p.parentElement; return getComputedStyle(p).overflowY;"));
		final WebElement url = driver.findElement(By.className("gwt-TextBox"));
		url.clear();
		// TAB leaves the field so the URL editor takes the new value and sets its mime type.
		url.sendKeys(base + "/map.png?copy.gif", Keys.TAB);
		// Runs inside the frame, whose urlEditorForm holds the mime type found for the new URL.
		until("return document.forms.urlEditorForm.mimeType.value == 'image/gif';");
		driver.switchTo().defaultContent();
		button(dialog, "Apply");
		final JsonObject image = shape(handedBack("d.indexOf('copy.gif') >= 0"), "picture");
		assertEquals(base + "/map.png?copy.gif", image.get("imageUrl").getAsString());
		assertEquals("image/gif", image.get("mimeType").getAsString());
	}

	@Test
	void theTreeShowsTheShapesWithTheirProperties() {
		open("/drawing.json");
		untilPixel(125, 475, "255,0,0");
		// The whole text of the tree, with each layer, shape and property shown in it.
		final String tree = (String) js("return document.querySelector('.gwt-Tree').textContent;");
		for (String s : new String[] { "Layer main", "Rectangle rectangle", "redFill", "thick", "Ellipse ellipse", "Arc arc", "Polyline polyline",
				"Line line", "(50, 300)", "Arrow arrow", "StyledPoint", "filled-box", "Text text", "Image picture", "Image vectors", "Image tiles" })
			assertTrue(tree.contains(s), s + " in " + tree);
		// It follows the changes.
		drag(125, 300, 125, 250);
		// After the line moves down by 50, its old point text must leave the tree.
		until("return document.querySelector('.gwt-Tree').textContent.indexOf('(50, 300)') < 0;");
	}

	@Test
	void theEditedDrawingHandedBackIsReadByTheServersJsonHandler() {
		open("/drawing.json");
		untilPixel(125, 475, "255,0,0");
		// Moves the line down by 100, from y = 300 to y = 200.
		drag(125, 300, 125, 200);
		handedBack("JSON.parse(d).layers[0].shapes.shapes[4].p1.y < 250");
		// The host's JSON handler reads the exact text the editor wrote into the form.
		final Drawing drawing = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IJSONShapeSerialisationHandlerFactory.class)
				.newJSONShapeSerialisationHandler().toDrawing((String) js("return document.forms.sketchEditorForm.drawing.value;"));
		final Map<String, AbstrShape> shapes = new LinkedHashMap<>();
		// A LinkedHashMap keeps the layer's shape order for the id list below.
		for (AbstrShape s : drawing.getLayers().get("main").getEntities().getAll())
			shapes.put(s.getId(), s);
		assertEquals(List.of("rectangle", "ellipse", "arc", "polyline", "line", "arrow", "point", "text", "picture", "vectors", "tiles"),
				new ArrayList<>(shapes.keySet()));
		final Point p1 = ((Line) shapes.get("line")).getP1();
		assertNear(50, p1.getX());
		assertNear(200, p1.getY());
		assertEquals("tiles/quad-tree", ((Image) shapes.get("tiles")).getMimeType());
		assertEquals("/vectors/map.svg", ((Image) shapes.get("vectors")).getUrl());
		assertEquals(842.0, drawing.getWidth());
	}

	/**
	 * 005's drawing of a table and two graphs (../005_canvas's test data), on this page's size, as
	 * the server writes it, after a rectangle: the time graph at (0, 100)-(200, 200) loads the level
	 * from /multi/ds, filled red under its curve, and the vertical hover tool shows the value near
	 * 09:00 between the points on either side. Changed (a point added), the drawing handed back
	 * keeps the display rules of the data set and the data cell, which the server's handler reads.
	 */
	@Test
	void graphsDrawTheirDataFromTheServerAndTheHoverToolShowsTheValues() throws Exception {
		// Sets the page size to 842 x 595, declares the shp namespace the inserted rectangle uses,
		// and inserts that rectangle as the first shape of the list.
		final String xml = Files.readString(Path.of("../005_canvas/src/test/resources/org/evdevia/sketch/gwt/scientific/drawing.xml"))
				.replace("width=\"400\" height=\"500\"", "xmlns:shp=\"http://www.evdevia.org/sketch/shapes/1v0\" width=\"842\" height=\"595\"")
				.replace("<ent:shape-list>", "<ent:shape-list><ent:entity xsi:type=\"shp:rectangleType\" id=\"box\" stroke-style=\"thin\">"
						+ "<shp:point x=\"300\" y=\"450\"/><shp:point x=\"350\" y=\"500\"/></ent:entity>");
		final IShapeXmlServiceFactory xmlService = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IShapeXmlServiceFactory.class);
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = xmlService.newContentHandler();
		final ValidatorHandler validator = xmlService.newValidatorHandler();
		// The validator sits between reader and content handler, so the XML is checked against the
		// schema as the entities are built.
		validator.setContentHandler(handler);
		reader.setContentHandler(validator);
		reader.parse(new InputSource(new StringReader(xml)));
		final JSONShapeSerialisationHandler server = ServiceProxyFactory.getServiceProxy(host.getRegistry(),
				IJSONShapeSerialisationHandlerFactory.class).newJSONShapeSerialisationHandler();
		final JsonObject written = JsonParser.parseString(server.toJSON((Drawing) handler.getParsedEntity())).getAsJsonObject();
		// Written into the temporary web root so the editor can fetch it as /graphs.json.
		Files.writeString(drawings.resolve("graphs.json"), written.toString());

		open("/graphs.json");
		// Red at (50, 150) is the fill under the time graph's curve, which appears only once its
		// data have loaded.
		untilPixel(50, 150, "255,0,0");
		tool("Vertical Hover Tool");
		at(new Actions(driver), 75, 150).perform();
		final WebElement tooltip = driver.findElement(By.className("gwt-entities-canvas-Tooltip"));
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> !tooltip.getText().isEmpty());
		// Expects the point before 09:00, a bullet line with the value at the hover position, and
		// the point after.
		assertTrue(tooltip.getText().matches("(?s).*\\(2024-01-01 08:00:00.0,3.55\\)\n\u2022 x=2024-01-01 09:.*,y=3.4.*"
				+ "\\(2024-01-01 10:00:00.0,3.4\\)"), tooltip.getText());

		tool("Point");
		click(450, 300);
		// Rectangle, table, two graphs and the new point make five shapes.
		handedBack("JSON.parse(d).layers[0].shapes.shapes.length == 5");
		// Read by the server's handler and written again, so the check covers the round trip
		// through the server.
		final JsonObject read = JsonParser.parseString(server.toJSON(server.toDrawing(
				(String) js("return document.forms.sketchEditorForm.drawing.value;")))).getAsJsonObject();
		final String sci = "{\"shapeType\":\"org.evdevia.sketch.scientific.entities.";
		// The display rules must be the same in what the server first wrote and in what it read
		// back from the editor.
		for (JsonObject d : List.of(written, read)) {
			assertEquals("[" + sci + "DataSetDisplayRule\",\"id\":\"level-high\",\"resultPropertyKey\":\"high\",\"strokeStyle\":\"thin\","
					+ "\"symbol\":\"box\",\"symbolSize\":3.0}]",
					shape(d, "time-graph").getAsJsonArray("datasets").get(0).getAsJsonObject().get("displayRules").toString());
			assertEquals("[" + sci + "TableCellDisplayRule\",\"id\":\"cell-high\",\"resultPropertyKey\":\"high\",\"backgroundColor\":\"red\","
					+ "\"textColor\":\"red\",\"font\":\"Arial-Bold\",\"fontSize\":12.0}]",
					shape(d, "table").getAsJsonArray("cells").get(2).getAsJsonObject().get("displayRules").toString());
		}
	}
}
