package org.evdevia.svc.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultProperty;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.servlet.IDataSetServlet;
import org.evdevia.util.http.sec.LoginRequiredException;
import org.evdevia.util.lang.Pair;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.Gson;

/**
 * GET /multi/ds through the host: the registered ScientificComponent's servlet, the time series
 * files the host points its data source at, and a data service under a longer key that fails on
 * demand.
 */
class MultiDataSetJobTest {
	private static final long T0 = 1704067200;

	private final HttpClient client = HttpClient.newHttpClient();
	private ServiceHost host;
	private String path;
	private List<Pair<String, String>> parameters;

	private void start(Path data) throws Exception {
		Files.writeString(data.resolve("level.csv"), "time,level\n" + T0 + ",3\n" + (T0 + 3600) + ",4\n" + (T0 + 7200) + ",2\n"
				+ (T0 + 10800) + ",5\n");
		Files.writeString(data.resolve("flow.csv"), "time,flow,temperature\n" + T0 + ",10,\n" + (T0 + 5400) + ",20,4.5\n");
		final ServiceHost.Settings settings = new ServiceHost.Settings();
		settings.port = 0;
		settings.dataSources.put("/ts/", data.toString());
		settings.configurations.put("org.evdevia.sketch.scientific", Map.of("waitForPoolTimeoutMillis", 0, "maxPoolRetries", 1));
		host = new ServiceHost(settings);
		host.start();
		final IDataSetServlet failing = (request, path, parameters) -> {
			this.path = path;
			this.parameters = parameters;
			if (path.equals("pool"))
				throw new NoSuchElementException();
			if (path.equals("login"))
				throw new LoginRequiredException("/login");
			final ResultSet rs = new ResultSet();
			rs.setData(new DataPoint[0]);
			rs.setResultInfo(new ResultInfo());
			rs.getResultInfo().setComponents(new ComponentInfo[0]);
			// keys/<key>,<key>...: these result properties, and one point that has "high"
			if (path.startsWith("keys/")) {
				final List<String> keys = List.of(path.substring(5).split(","));
				final ResultProperty[] props = new ResultProperty[keys.size()];
				for (int i = 0; i < props.length; i++) {
					props[i] = new ResultProperty();
					props[i].setKey(keys.get(i));
				}
				rs.getResultInfo().setProperties(props);
				rs.setData(new DataPoint[] { new DataPoint(new Double[] { 0. }, null, new int[] { keys.indexOf("high") }) });
			}
			return rs;
		};
		host.getRegistry().register("/ts/fail/", IDataSetServlet.class, failing, Map.of());
	}

	@AfterEach
	void stop() throws Exception {
		host.stop();
	}

	private HttpResponse<String> get(String pathAndQuery) throws Exception {
		return client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.getPort() + pathAndQuery)).build(),
				HttpResponse.BodyHandlers.ofString());
	}

	@Test
	void mergesTheTimeSeriesOfEachPathFilteredByFromTo(@TempDir Path data) throws Exception {
		start(data);
		final HttpResponse<String> r = get("/multi/ds?up2=/ts/flow&up1=/ts/level&from=" + (T0 + 3600) + "&to=" + (T0 + 7200)
				+ "&prevNext=right&tz=UTC");
		assertEquals(200, r.statusCode());
		assertTrue(r.headers().firstValue("Content-Type").get().startsWith("application/json"));
		final ResultSet rs = new Gson().fromJson(r.body(), ResultSet.class);
		final List<Double> times = new ArrayList<>();
		for (DataPoint p : rs.getData())
			times.add(p.getV()[0] - T0);
		// level 1 h, 2 h and the next point 3 h; then flow 1.5 h and none after
		assertEquals(List.of(3600., 7200., 10800., 5400.), times);
		assertEquals(4.5, rs.getData()[3].getV()[2]);
		final ResultInfo info = rs.getResultInfo();
		assertEquals("level; flow", info.getLabel());
		assertEquals(4, info.getTotal());
		assertEquals("LINEAR", info.getInterpolationType());
		// the first call's components widened by the second's
		assertEquals(T0 + 3600, info.getComponents()[0].getMin());
		assertEquals(T0 + 10800, info.getComponents()[0].getMax());
		assertEquals(20., info.getComponents()[1].getMax());
		assertEquals("level", info.getComponents()[1].getTag());
	}

	@Test
	void pointsNameTheirPropertiesInTheMergedList(@TempDir Path data) throws Exception {
		start(data);
		final ResultSet rs = new Gson().fromJson(get("/multi/ds?up1=/ts/fail/keys/high&up2=/ts/fail/keys/low,high").body(), ResultSet.class);
		final ResultProperty[] props = rs.getResultInfo().getProperties();
		assertEquals("high low", props[0].getKey() + " " + props[1].getKey());
		assertEquals("high high", props[rs.getData()[0].getProps()[0]].getKey() + " " + props[rs.getData()[1].getProps()[0]].getKey());
	}

	@Test
	void dispatchesToTheLongestKeyAndAnswersItsErrors(@TempDir Path data) throws Exception {
		start(data);
		assertEquals(200, get("/multi/ds?up1=/ts/fail/echo&u1station=A&tz=UTC").statusCode());
		assertEquals("echo", path);
		assertTrue(parameters.contains(new Pair<>("station", "A")), parameters.toString());
		assertTrue(parameters.contains(new Pair<>("timeZone", "UTC")), parameters.toString());
		assertTrue(parameters.contains(new Pair<>("from", null)), parameters.toString());

		final HttpResponse<String> login = get("/multi/ds?up1=/ts/fail/login");
		assertEquals(401, login.statusCode());
		assertEquals("/login", login.headers().firstValue("X-HTTP-util-login-url").get());
		assertEquals(500, get("/multi/ds?up1=/elsewhere/level").statusCode());

		// an exhausted pool: redirected once with retry=1, then 503
		final HttpResponse<String> retry = get("/multi/ds?up1=/ts/fail/pool");
		assertEquals(302, retry.statusCode());
		final String location = retry.headers().firstValue("Location").get();
		assertTrue(location.contains("retry=1"), location);
		assertEquals(503, get(URI.create(location).getRawPath() + "?" + URI.create(location).getRawQuery()).statusCode());
	}
}
