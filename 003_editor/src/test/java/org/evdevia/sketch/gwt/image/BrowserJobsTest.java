/*
 * End-to-end test of the image URL editor page in headless Chromium. Once per class it writes
 * three single-colour images, starts a ServiceHost that also serves them, and asks the host's
 * sketch-url-editors service for the page's address. Before each test the page is reloaded and
 * canvas text is captured in window.texts. Tests fill or type URLs, poll until the expected text
 * shows up, and then check the text box, the hidden form fields and the centre pixel of the
 * canvas. The driver, host and URLs are static and shared by every test, and stop releases them at
 * the end.
 */
package org.evdevia.sketch.gwt.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.evdevia.svc.host.ServiceHost;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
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
import org.openqa.selenium.support.ui.WebDriverWait;

import com.google.gson.JsonParser;

/**
 * The image URL editor page's jobs, in headless Chromium, on the host started with the README's
 * settings and a web root of test images.
 */
class BrowserJobsTest {
	@TempDir
	static Path images;
	private static ServiceHost host;
	private static WebDriver driver;
	private static String base;
	private static String editorUrl;

	@BeforeAll
	static void start() throws Exception {
		// The colours, sizes and formats are exactly what the tests assert: PNG red 40×30, GIF
		// green 20×10, JPEG blue 30×20.
		image(Color.RED, 40, 30, "png");
		image(Color.GREEN, 20, 10, "gif");
		image(Color.BLUE, 30, 20, "jpg");
		// The README's settings, whose web roots are relative to the repository root.
		final ServiceHost.Settings settings = ServiceHost.readSettings(Path.of("../stubs/host/settings.json"));
		final List<String> roots = new ArrayList<>();
		// Prefixing "../" resolves each root from the working directory, one level below the
		// repository root, just as the settings path itself is resolved.
		for (String root : settings.webRoots)
			roots.add("../" + root);
		// The image directory is added as an extra web root, so /image.png and the others are
		// served from base.
		roots.add(images.toString());
		settings.webRoots = roots;
		// Port 0 asks for any free port; base is then built from the port the started host
		// reports.
		settings.port = 0;
		host = new ServiceHost(settings);
		host.start();
		base = "http://127.0.0.1:" + host.getPort();
		// The page as the sketch editor finds it: the editor registered for the image URL role.
		final HttpResponse<String> editors = HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(URI.create(base + "/sketch-url-editors/org.evdevia.sketch::ImageUrl")).build(),
				HttpResponse.BodyHandlers.ofString());
		// Takes the editorUrl of the first registered editor; it is a path that load appends to
		// base.
		editorUrl = JsonParser.parseString(editors.body()).getAsJsonArray().get(0).getAsJsonObject().get("editorUrl").getAsString();

		final ChromeOptions options = new ChromeOptions();
		// Chromium and chromedriver are expected at these fixed system paths.
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking", "--disable-component-update",
				"--disable-sync", "--no-first-run");
		driver = new ChromeDriver(new ChromeDriverService.Builder().usingDriverExecutable(new File("/usr/bin/chromedriver")).build(), options);
	}

	private static void image(Color color, int w, int h, String type) throws Exception {
		final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		final java.awt.Graphics2D g = img.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, w, h);
		g.dispose();
		ImageIO.write(img, type, images.resolve("image." + type).toFile());
	}

	@AfterAll
	static void stop() throws Exception {
		// Each guard covers a start that failed before the driver or host existed.
		if (driver != null)
			driver.quit();
		if (host != null)
			host.stop();
	}

	/**
	 * Loads the page and records what it writes on its canvas in window.texts.
	 */
	@BeforeEach
	void load() {
		driver.get(base + editorUrl);
		until("return document.querySelector('canvas') != null;");
		// The wrapper still calls the original fillText, so drawing is unchanged; it is installed
		// only after the canvas exists, and the page reload clears texts for each test.
		js("window.texts = []; var f = CanvasRenderingContext2D.prototype.fillText;"
				+ "CanvasRenderingContext2D.prototype.fillText = function(t) { texts.push(t); return f.apply(this, arguments); };");
	}

	private static Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}

	private static void until(String script, Object... args) {
		// Polls for up to 20 seconds until the script returns exactly true, and throws a timeout
		// exception otherwise.
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(d -> Boolean.TRUE.equals(js(script, args)));
	}

	/**
	 * Fills the form and opens the editor, as the opener's ForeignForm does.
	 */
	private static void open(String resourceUrl, String urlHint) {
		// arguments[0] and arguments[1] are the two values Selenium passes to the script.
		js("var f = document.forms.urlEditorForm; f.resourceUrl.value = arguments[0]; f.urlHint.value = arguments[1];"
				+ "f.setAttribute('data-foreignform-open', 'true'); f.dispatchEvent(new Event('foreignformopen'));", resourceUrl, urlHint);
	}

	private static String field(String name) {
		return (String) js("return document.forms.urlEditorForm[arguments[0]].value;", name);
	}

	private static WebElement urlBox() {
		return driver.findElement(By.className("gwt-TextBox"));
	}

	private static void type(String url) {
		urlBox().clear();
		// The TAB moves focus out of the box after typing, and the later waits rely on that to see
		// the URL applied.
		urlBox().sendKeys(url, Keys.TAB);
	}

	/**
	 * The colour at the canvas centre, where the preview is centred.
	 */
	private static String centre() {
		// Reads one pixel at the canvas centre and joins its red, green and blue bytes, e.g.
		// "255,0,0" for the PNG.
		return js("var c = document.querySelector('canvas');"
				+ "return Array.prototype.slice.call(c.getContext('2d').getImageData(c.width / 2, c.height / 2, 1, 1).data, 0, 3).join();")
				.toString();
	}

	@Test
	void openingWithTheFormFilledPreviewsItsUrlOrElseTheHint() {
		final String png = base + "/image.png", gif = base + "/image.gif";
		open(png, gif);
		until("return texts.indexOf('image/png') >= 0;");
		assertEquals(png, urlBox().getAttribute("value"));
		assertTrue(js("return texts;").toString().contains("Dimensions, 40\u00D730, MIME-Type, image/png"), js("return texts;").toString());
		assertEquals("255,0,0", centre());
		// When the resource URL was filled in, nothing is written back and mimeType stays empty.
		assertEquals("", field("mimeType"));

		// With an empty resource URL the hint is shown instead, and it is written to both
		// resourceUrl and mimeType.
		open("", gif);
		until("return texts.indexOf('image/gif') >= 0;");
		assertEquals(gif, urlBox().getAttribute("value"));
		assertTrue(js("return texts;").toString().contains("20\u00D710"));
		assertEquals("0,255,0", centre());
		assertEquals(gif, field("resourceUrl"));
		assertEquals("image/gif", field("mimeType"));
	}

	@Test
	void typingAnImageUrlPreviewsItAndWritesItToTheForm() {
		final String jpg = base + "/image.jpg";
		type(jpg);
		until("return document.forms.urlEditorForm.resourceUrl.value == arguments[0];", jpg);
		assertEquals("image/jpeg", field("mimeType"));
		assertTrue(js("return texts;").toString().contains("Dimensions, 30\u00D720, MIME-Type, image/jpeg"), js("return texts;").toString());
		final String[] rgb = centre().split(",");
		// JPEG is lossy, so the blue centre pixel is checked against margins rather than an exact
		// value.
		assertTrue(Integer.parseInt(rgb[0]) < 20 && Integer.parseInt(rgb[1]) < 20 && Integer.parseInt(rgb[2]) > 235, centre());
	}

	@Test
	void anUrlOfAnotherKindOrThatFailsToLoadIsShownInvalidAndWritesNothing() {
		final String png = base + "/image.png";
		open(png, "");
		until("return texts.indexOf('image/png') >= 0;");

		type(base + "/blue.bmp");
		// A .bmp URL is rejected right after typing, without a wait, and the box gets the invalid
		// style.
		assertTrue(js("return texts;").toString().contains("Invalid URL [" + base + "/blue.bmp]."));
		assertTrue(urlBox().getAttribute("class").contains("gwt-TextBox-invalid"));

		type(base + "/missing.png");
		until("return texts.indexOf(arguments[0]) >= 0;", "Failed to load image from URL [" + base + "/missing.png].");
		// A URL that fails to load shows a message but is not styled invalid, and the form keeps
		// the PNG from the opening with an empty mimeType.
		assertFalse(urlBox().getAttribute("class").contains("gwt-TextBox-invalid"));
		assertEquals(png, field("resourceUrl"));
		assertEquals("", field("mimeType"));
	}
}
