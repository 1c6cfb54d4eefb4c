package org.evdevia.svc.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.xml.parsers.SAXParserFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server jobs as their users reach them: over HTTP from the host started as the README says,
 * and the README's example.
 */
class HostJobsTest {
	private static ServiceHost host;
	private static final HttpClient http = HttpClient.newHttpClient();

	@BeforeAll
	static void start() throws Exception {
		final ServiceHost.Settings settings = ServiceHost.readSettings(Path.of("settings.json"));
		settings.port = 0;
		host = new ServiceHost(settings);
		host.start();
	}

	@AfterAll
	static void stop() throws Exception {
		host.stop();
	}

	private static HttpResponse<String> get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + path)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void fontInfoIsServedCacheableForADay() throws Exception {
		final HttpResponse<String> r = get("/sketch-font-info/Helvetica-Bold.json");
		assertEquals(200, r.statusCode());
		assertEquals("max-age=86400", r.headers().firstValue("Cache-Control").orElseThrow());
		assertTrue(r.headers().firstValue("ETag").isPresent());
		final JsonObject metrics = JsonParser.parseString(r.body()).getAsJsonObject();
		assertEquals("Helvetica-Bold", metrics.get("font").getAsString());
		assertTrue(metrics.getAsJsonObject("glyphInfos").has(String.valueOf((int) 'A')));

		assertEquals(404, get("/sketch-font-info/NoSuchFont.json").statusCode());
	}

	@Test
	void imageUrlEditorIsListedForItsRole() throws Exception {
		final HttpResponse<String> list = get("/sketch-url-editors/org.evdevia.sketch::ImageUrl");
		assertEquals(200, list.statusCode());
		final JsonArray editors = JsonParser.parseString(list.body()).getAsJsonArray();
		assertEquals(1, editors.size());
		assertEquals("/imageurleditor/ImageUrlEditor.html", editors.get(0).getAsJsonObject().get("editorUrl").getAsString());

		final HttpResponse<String> best = get("/sketch-url-editors/org.evdevia.sketch::ImageUrl?url=/images/a.png");
		assertEquals("Image URL", JsonParser.parseString(best.body()).getAsJsonObject().get("label").getAsString());
		assertEquals("[]", get("/sketch-url-editors/other::Role").body().trim());
	}

	@Test
	void exampleConvertsXmlToJsonAndBack(@TempDir Path out) throws Exception {
		ConvertExample.main(new String[] { "example/drawing.xml", out.toString(), "settings.json" });
		assertTrue(Files.readString(out.resolve("drawing.json")).contains("\"layers\""));
		assertEquals(read(Path.of("example/drawing.xml")), read(out.resolve("drawing.xml")));
		try (PDDocument pdf = PDDocument.load(out.resolve("drawing.pdf").toFile())) {
			assertTrue(new PDFTextStripper().getText(pdf).contains("Example drawing"));
		}
		assertEquals(Color.RED.getRGB(), ImageIO.read(out.resolve("drawing.png").toFile()).getRGB(60, 540));
		assertTrue(Files.readString(out.resolve("drawing.svg")).contains("<svg"));
	}

	private static Drawing read(Path file) throws Exception {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = ServiceProxyFactory.getServiceProxy(host.getRegistry(), IShapeXmlServiceFactory.class)
				.newContentHandler();
		reader.setContentHandler(handler);
		try (InputStream in = Files.newInputStream(file)) {
			reader.parse(new InputSource(in));
		}
		return (Drawing) handler.getParsedEntity();
	}
}
