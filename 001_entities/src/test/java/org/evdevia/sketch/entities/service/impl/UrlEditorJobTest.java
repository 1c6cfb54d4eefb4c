package org.evdevia.sketch.entities.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.evdevia.sketch.entities.EntitiesTestSupport;
import org.evdevia.sketch.entities.service.IExternalUrlEditor;
import org.evdevia.svc.api.ServiceRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class UrlEditorJobTest {
	/**
	 * Used both as the request path segment and as the value of each editor's role property.
	 */
	private static final String ROLE = "org.evdevia.sketch::ImageUrl";

	private final EntitiesTestSupport support;
	/**
	 * Not final, because the registry listener assigns it; if no servlet with that name is seen it
	 * stays null and get throws a NullPointerException.
	 */
	private Servlet servlet;
	/**
	 * Kept so the first test can unregister editor "a" again.
	 */
	private final IExternalUrlEditor a;

	UrlEditorJobTest() throws Exception {
		support = new EntitiesTestSupport();
		// The first callback keeps only the servlet registered under the editors' name; the
		// removal callback does nothing.
		support.registry.listenAll(Servlet.class, (s, props) -> {
			if ("/sketch-url-editors/*".equals(props.get(ServiceRegistry.NAME_KEY)))
				servlet = s;
		}, (s, props) -> {
		});
		a = editor("a", "http://img/", "/edit-a", Map.of(IExternalUrlEditor.ROLE_KEY, ROLE));
		editor("b", "http://img/big/", "/edit-b", Map.of(IExternalUrlEditor.ROLE_KEY, ROLE));
		// Without a role the editor is not listed anywhere.
		editor("c", "http://", "/edit-c", Map.of());
	}

	/**
	 * Registers an editor with the given prefix, editor url and properties under the name, with a
	 * US and a German label, and returns it so that a test can unregister it later.
	 */
	private IExternalUrlEditor editor(String name, String prefix, String url, Map<String, String> props) {
		final ExternalUrlEditorImpl e = new ExternalUrlEditorImpl();
		e.setUrlPrefix(prefix);
		e.setEditorUrl(url);
		e.addLabel(Locale.US, "Editor " + name);
		e.addLabel(Locale.GERMAN, "Bearbeiter " + name);
		support.registry.register(name, IExternalUrlEditor.class, e, props);
		return e;
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	private String get(String pathInfo, Map<String, String> params) throws Exception {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final ServletOutputStream out = new ServletOutputStream() {
			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener writeListener) {
			}

			@Override
			public void write(int b) {
				body.write(b);
			}
		};
		// Request proxy: getParameter reads from the given map, and any method not handled here
		// returns null.
		final HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, args) -> switch (m.getName()) {
					case "getMethod" -> "GET";
					case "getPathInfo" -> pathInfo;
					case "getParameter" -> params.get(args[0]);
					default -> null;
				});
		// Response proxy: only getOutputStream is answered, so headers and status are not
		// observed, only the body.
		final HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, args) -> "getOutputStream".equals(m.getName()) ? out : null);
		servlet.service(req, resp);
		return body.toString(StandardCharsets.UTF_8);
	}

	@Test
	void listsEditorsOfRoleAndPicksBestPrefix() throws Exception {
		// Without a url parameter the role yields a JSON array of all its editors: two here, since
		// "c" has no role, with "a" first.
		final JsonArray all = JsonParser.parseString(get("/" + ROLE, Map.of())).getAsJsonArray();
		assertEquals(2, all.size());
		assertEquals("http://img/", all.get(0).getAsJsonObject().get("urlPrefix").getAsString());
		assertEquals("Editor a", all.get(0).getAsJsonObject().get("label").getAsString());

		// Both prefixes match this url; a single object comes back, for "b", whose prefix is
		// longer.
		JsonObject best = JsonParser.parseString(get("/" + ROLE, Map.of("url", "http://img/big/x.png"))).getAsJsonObject();
		assertEquals("/edit-b", best.get("editorUrl").getAsString());
		// Only "a"'s prefix matches here, and locale "de" selects the German label.
		best = JsonParser.parseString(get("/" + ROLE, Map.of("url", "http://img/x.png", "locale", "de"))).getAsJsonObject();
		assertEquals("/edit-a", best.get("editorUrl").getAsString());
		assertEquals("Bearbeiter a", best.get("label").getAsString());

		// A second editor for a's prefix is passed over; with both gone, b is listed alone.
		final IExternalUrlEditor again = editor("again", "http://img/", "/edit-again", Map.of(IExternalUrlEditor.ROLE_KEY, ROLE));
		// With "a" and "again" both unregistered, only "b" remains for the role.
		support.registry.unregister("a", IExternalUrlEditor.class, a);
		support.registry.unregister("again", IExternalUrlEditor.class, again);
		assertEquals(1, JsonParser.parseString(get("/" + ROLE, Map.of())).getAsJsonArray().size());
	}

	@Test
	void answersEmptyListOrErrorWithoutMatch() throws Exception {
		// A role with no editors answers an empty JSON array.
		assertEquals("[]", get("/unknown", Map.of()));
		// A url that no prefix of the role matches makes the servlet throw ServletException
		// instead of answering.
		assertThrows(ServletException.class, () -> get("/" + ROLE, Map.of("url", "ftp://img/x.png")));
		// A request without path info also ends in ServletException.
		assertThrows(ServletException.class, () -> get(null, Map.of()));
	}
}
