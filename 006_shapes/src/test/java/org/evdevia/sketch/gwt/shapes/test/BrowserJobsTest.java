/*
 * Tests the browser client end to end. Before all tests, a service host serves the compiled web
 * root, ChromeDriver opens the test page in headless Chrome, and start waits until the page has
 * exported window.clientJobs. Each test then calls a job on that object through executeScript and
 * compares the strings it returns, polling with WebDriverWait where a job finishes later. The
 * host, the driver and the drawing JSON are static, so every test runs against the same page and
 * host; stop shuts both down.
 */
package org.evdevia.sketch.gwt.shapes.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.host.ServiceHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.Select;
import org.openqa.selenium.support.ui.WebDriverWait;

import com.google.gson.JsonParser;

/**
 * The browser client's jobs, in headless Chromium on the test page (ClientJobs) that the service
 * host serves.
 */
class BrowserJobsTest {
	/**
	 * Package prefix of the rich text shape types; the expected JSON builds each shapeType by
	 * appending a class name to it.
	 */
	private static final String RT = "org.evdevia.sketch.richtext.entities.";

	private static ServiceHost host;
	private static WebDriver driver;
	/**
	 * Drawing JSON, read once from the test classpath and passed to the revive and serialize jobs.
	 */
	private static String drawing;

	@BeforeAll
	static void start() throws Exception {
		// The resource must be on the test classpath; if it is missing, in is null and start fails
		// before the host starts.
		try (InputStream in = BrowserJobsTest.class.getResourceAsStream("/org/evdevia/sketch/gwt/shapes/drawing.json")) {
			drawing = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		final ServiceHost.Settings settings = new ServiceHost.Settings();
		// With port 0 set, the page address below uses whatever getPort reports once the host has
		// started.
		settings.port = 0;
		// The host serves the page from this folder, so the client module must be built there
		// before the tests run.
		settings.webRoots = List.of("target/gwt-test-war");
		host = new ServiceHost(settings);
		host.start();

		final ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		// Runs headless with no sandbox or GPU, and with background networking, component updates,
		// sync and first-run screens turned off.
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
				"--disable-sync", "--no-first-run");
		driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new java.io.File("/usr/bin/chromedriver")).build(),
				options);
		driver.get("http://127.0.0.1:" + host.getPort() + "/clientjobs/ClientJobs.html");
		// Waits up to 30 seconds for the page to export its jobs; the wait ends once the script
		// returns true.
		new WebDriverWait(driver, Duration.ofSeconds(30)).until(d -> js("return window.clientJobs !== undefined;"));
	}

	@AfterAll
	static void stop() throws Exception {
		// Each one is checked for null because start may have failed before creating it.
		if (driver != null)
			driver.quit();
		if (host != null)
			host.stop();
	}

	private static Object js(String script, Object... args) {
		// Runs the script in the current page. The extra values reach it as arguments[0],
		// arguments[1] and so on, and its return value comes back as a Java object.
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	@Test
	void revivesServerJsonIntoOverlaysThatVisitorsVisit() {
		// Each entity is one line, and the empty last element makes the joined string end with a
		// newline, matching the client's output.
		assertEquals(String.join("\n", //
				"drawing drawing1 800x600 de-CH layerIds=base,hidden", //
				"color orange rgba(255,127,0, 0.5) default=black", //
				"fill f1 orange non-zero-winding", //
				"stroke s1 black 1.5 solid", //
				"constraint rc1 Period refs=2", //
				"constraint pc1 Anchor refs=1", //
				"page page1 First default=base layers=base,hidden", //
				"layer base Base visible=true empty=false first=arc1", //
				"arc arc1 fill=f1 stroke=s1 ref=Anchor@arc1 (0,0)(10,5)(20,0)", //
				"arrow arrow1 fill=null stroke=s1", //
				"arrowpoint single 7 (1,2)", //
				"arrowpoint filled-fat 5 (30,40)", //
				"ellipse ellipse1 fill=f1 stroke=null (50,50) 10 0 0 5", //
				"image image1 (0,100)(64,164) image/png 0.75 true data:image/png;base64,"
						+ "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", //
				"line line1 fill=null stroke=s1 (0,0)(100,100)", //
				"polyline polyline1 fill=f1 stroke=s1", //
				"polypoint end (0,0)", //
				"polypoint control (5,10)", //
				"polypoint end (10,0)", //
				"rectangle rect1 fill=f1 stroke=s1 ref=Period@rect1 (10,10)(40,30) range=3600", //
				"styledpoint point1 fill=null stroke=s1 circle 4 (7,8)", //
				"text text1 (100,200) color=black Helvetica 12 top-left 90 1.2 0 {\"shapeType\":\"" + RT
						+ "TextBody\",\"content\":[{\"shapeType\":\"" + RT + "Paragraph\",\"style\":\"text-align:center\",\"content\":[{\"shapeType\":\""
						+ RT + "SimpleText\",\"text\":\"E = mc\"},{\"shapeType\":\"" + RT + "SuperScriptText\",\"content\":[{\"shapeType\":\"" + RT
						+ "SimpleText\",\"text\":\"2\"}]}]},{\"shapeType\":\"" + RT + "Paragraph\",\"style\":\"font-size:12px\",\"content\":[{\"shapeType\":\""
						+ RT + "BoldText\",\"content\":[{\"shapeType\":\"" + RT + "SimpleText\",\"text\":\"bold\"}]},{\"shapeType\":\"" + RT
						+ "ItalicText\",\"content\":[{\"shapeType\":\"" + RT + "SimpleText\",\"text\":\" \\\"quoted\\\" \"}]},{\"shapeType\":\"" + RT
						+ "SpannedText\",\"style\":\"color:red\",\"content\":[{\"shapeType\":\"" + RT + "SimpleText\",\"text\":\"red\"}]}]}]}", //
				"layer hidden Hidden visible=false empty=false first=group1", //
				"group group1 dx=5 shapes=1", //
				"line line2 fill=null stroke=s1 (1,1)(2,2)", //
				""), js("return clientJobs.revive(arguments[0]);", drawing));
	}

	@Test
	void serializesTheDrawingBackAsTheServerWroteIt() {
		final String json = (String) js("return clientJobs.serialize(arguments[0]);", drawing);
		// Compares parsed JSON trees, so key order and whitespace do not affect the result.
		assertEquals(JsonParser.parseString(drawing), JsonParser.parseString(json));

		// The server's JSON handler reads what the client writes, and the client reads what the
		// server writes.
		final JSONShapeSerialisationHandler server = ServiceProxyFactory
				.getServiceProxy(host.getRegistry(), IJSONShapeSerialisationHandlerFactory.class).newJSONShapeSerialisationHandler();
		final Drawing read = server.toDrawing(drawing);
		// Client output must revive on the server to a drawing equal to the one revived from the
		// original JSON.
		assertEquals(read, server.toDrawing(json));
		// In the other direction, the client re-serializes the server's own JSON, and the server
		// must read it back as the same drawing.
		assertEquals(read, server.toDrawing((String) js("return clientJobs.serialize(arguments[0]);", server.toJSON(read))));
	}

	@Test
	void shapeCommandsPerformAndTheirUndoRestores() {
		assertEquals(String.join("\n", //
				"insert: r1,t1 fillRefs=1 colorRefs=1 rangeRefs=1 shape=r1", //
				"change: center-center 20 0.5 (5,6)", //
				"undo change: top-left 12 1 (1,1)", //
				"unref: null 0", //
				"undo unref: 1.5 1", //
				"delete: t1 fillRefs=0 rangeRefs=0", //
				"undo delete: r1,t1 fillRefs=1 rangeRefs=1", //
				"event carries command: true", //
				""), js("return clientJobs.commands();"));
	}

	/**
	 * A tile whose image failed to load loads when it is given its URL again.
	 */
	@Test
	void aFailedTileLoadsWhenGivenItsUrlAgain() {
		// Starts with a missing image and polls until the tile reports "failed false", then gives
		// it a data URL and polls until it reports "loaded true".
		js("clientJobs.tile('/missing.png');");
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> "failed false".equals(js("return clientJobs.tile(null);")));
		js("clientJobs.tile(arguments[0]);", "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> "loaded true".equals(js("return clientJobs.tile(null);")));
	}

	@Test
	void richTextEditorShowsEditsAndGivesBackTheText() {
		final String text = "{\"shapeType\":\"" + RT + "Paragraph\",\"style\":\"font-size:12px\",\"content\":[{\"shapeType\":\"" + RT
				+ "SimpleText\",\"text\":\"x\"},{\"shapeType\":\"" + RT + "SuperScriptText\",\"content\":[{\"shapeType\":\"" + RT
				+ "SimpleText\",\"text\":\"2\"}]},{\"shapeType\":\"" + RT + "ItalicText\",\"content\":[{\"shapeType\":\"" + RT
				+ "SimpleText\",\"text\":\" plus y\"}]}]}";
		// The editor's area is an iframe, so the driver switches into it to read the body and
		// switches back out before running page scripts again.
		js("clientJobs.showText(arguments[0]);", text);
		final WebElement frame = driver.findElement(By.className("gwt-RichTextArea"));
		driver.switchTo().frame(frame);
		final WebElement body = driver.findElement(By.tagName("body"));
		new WebDriverWait(driver, Duration.ofSeconds(10)).until(d -> body.getText().contains("plus y"));
		driver.switchTo().defaultContent();
		// Before any edit, the editor must give back exactly the text it was shown.
		assertEquals(text, js("return clientJobs.editedText();"));

		// Selects all text inside the frame, then applies bold, underline and the Large size from
		// the toolbar, which is in the main document.
		driver.switchTo().frame(frame);
		body.click();
		body.sendKeys(Keys.chord(Keys.CONTROL, "a"));
		driver.switchTo().defaultContent();
		driver.findElement(By.cssSelector("[title='Toggle Bold']")).click();
		driver.findElement(By.cssSelector("[title='Toggle Underline']")).click();
		new Select(driver.findElement(By.cssSelector(".gwt-RichTextToolbar select"))).selectByVisibleText("Large");

		final String edited = (String) js("return clientJobs.editedText();");
		// Only parts of the edited JSON are checked: the root stays a paragraph, the bold,
		// underline and font-size edits appear, and the superscript and italic spans survive.
		assertTrue(edited.startsWith("{\"shapeType\":\"" + RT + "Paragraph\""), edited);
		assertTrue(edited.contains(RT + "BoldText"), edited);
		assertTrue(edited.contains("text-decoration:underline"), edited);
		assertTrue(edited.contains("font-size:1.414"), edited);
		assertTrue(edited.contains(RT + "SuperScriptText") && edited.contains(RT + "ItalicText"), edited);
	}
}
