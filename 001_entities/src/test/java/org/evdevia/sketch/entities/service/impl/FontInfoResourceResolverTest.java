/*
 * Serves font metrics as JSON through a ResourceServlet whose delegate resolver is a
 * FontInfoResourceResolver backed by an initialized FontInfoServiceImpl, built once for all tests.
 * The get helper drives the servlet with dynamic proxies. The request proxy answers only the
 * method and the path info, and the response proxy records headers, content type and status into a
 * map while the body is collected in memory. The tests then check the caching headers, the JSON
 * content and the not-found case.
 */
package org.evdevia.sketch.entities.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.evdevia.util.http.ResourceServlet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The font info servlet as EntitiesComponent sets it up, driven with a fake GET request.
 */
class FontInfoResourceResolverTest {

	private static ResourceServlet servlet;

	@BeforeAll
	static void setUp() throws Exception {
		FontInfoServiceImpl fi = new FontInfoServiceImpl();
		// The service is initialized before it is given to the resolver, as in the other font
		// test, so the metrics are in place when requests arrive.
		fi.initialize();
		FontInfoResourceResolver frl = new FontInfoResourceResolver();
		frl.setFontInfoService(fi);
		servlet = new ResourceServlet();
		servlet.setResourcePath("");
		servlet.setDelegateResolver(frl);
		// 1 * 24 * 3600 = 86400 seconds, which is the max-age the first test expects in
		// Cache-Control.
		servlet.setMaxAgeSeconds(1 * 24 * 3600);
	}

	/** Response headers and status ("status"), the body under "body". */
	private static Map<String, Object> get(String pathInfo) throws Exception {
		// Collects header values by header name, the status under "status" and, after the call,
		// the body under "body".
		Map<String, Object> out = new HashMap<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ServletOutputStream sos = new ServletOutputStream() {
			@Override
			public void write(int b) {
				body.write(b);
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setWriteListener(WriteListener l) {
			}
		};
		// Request proxy: each method other than getMethod and getPathInfo returns null, so the
		// servlet sees no headers and no parameters.
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (p, m, a) -> switch (m.getName()) {
				case "getMethod" -> "GET";
				case "getPathInfo" -> pathInfo;
				default -> null;
				});
		// Response proxy: setStatus and sendError both store their first argument under "status",
		// so a missing "status" entry means neither was called.
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getOutputStream" -> { return sos; }
					// Header names are stored as given, so the lookups in the tests must use the
					// same spelling.
					case "setHeader" -> out.put((String) a[0], a[1]);
					case "setContentType" -> out.put("Content-Type", a[0]);
					case "setStatus", "sendError" -> out.put("status", a[0]);
					default -> { }
					}
					return null;
				});
		servlet.service(req, resp);
		// The body is decoded as UTF-8 only after service has returned.
		out.put("body", body.toString(StandardCharsets.UTF_8));
		return out;
	}

	@Test
	void metricsAsJson() throws Exception {
		Map<String, Object> r = get("/Helvetica-Bold.json");
		// No status recorded: the servlet neither set a status nor sent an error.
		assertEquals(null, r.get("status"));
		assertNotNull(r.get("ETag"));
		assertEquals("max-age=86400", r.get("Cache-Control"));
		assertEquals("application/json", r.get("Content-Type"));
		JsonObject json = JsonParser.parseString((String) r.get("body")).getAsJsonObject();
		assertEquals("Helvetica-Bold", json.get("font").getAsString());
		assertEquals(0.718, json.get("ascender").getAsDouble(), 1e-9);
		// Glyph infos are keyed by the decimal code point as a string ("65" is 'A'), and kern
		// pairs by both code points joined with an underscore ("65_86" is A followed by V).
		assertEquals(0.722, json.getAsJsonObject("glyphInfos").getAsJsonObject("65").get("a").getAsDouble(), 1e-9);
		assertEquals(-0.08, json.getAsJsonObject("kernPairs").get("65_86").getAsDouble(), 1e-9);
	}

	@Test
	void unknownFontIsNotFound() throws Exception {
		// A font name that the service does not know yields 404, recorded through setStatus or
		// sendError.
		assertEquals(HttpServletResponse.SC_NOT_FOUND, get("/Nope.json").get("status"));
	}
}
