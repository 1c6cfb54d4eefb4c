package org.evdevia.svc.host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * The host started as the README says: the components' servlets are mounted and the image URL
 * editor is registered for its role.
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
}
