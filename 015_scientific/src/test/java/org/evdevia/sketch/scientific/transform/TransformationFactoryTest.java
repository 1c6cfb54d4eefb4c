package org.evdevia.sketch.scientific.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.base.HttpError;
import org.evdevia.sketch.entities.base.IShapeDataCache;
import org.evdevia.sketch.scientific.ScientificTestSupport;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.junit.jupiter.api.Test;

/**
 * The data of the test drawing's parametric graph, loaded page by page from answers given here,
 * and the abscissa drawn from it.
 */
class TransformationFactoryTest {
	private final Graph graph = (Graph) ScientificTestSupport.drawing().getLayers().get("l").getEntities().getById("xy-graph");

	/**
	 * The answers to the data requests in turn: a page of JSON, or an HTTP status.
	 */
	private final Deque<Object> answers = new ArrayDeque<>();

	/**
	 * The result sets loaded, by URL.
	 */
	private final Map<String, Object> data = new HashMap<>();

	private final IShapeDataCache cache = new IShapeDataCache() {
		@Override
		public AbstrIdEntity getShape(String id) {
			return null;
		}

		@Override
		public String formatForUrl(Double value) {
			return String.valueOf(value);
		}

		@Override
		public String getLocaleForUrl() {
			return "en";
		}

		@Override
		public void setData(String key, Object value) {
			data.put(key, value);
		}

		@Override
		public Object getData(String key) {
			return data.get(key);
		}

		@Override
		public InputStream openUrlForShapeAndProp(AbstrShape shape, String prop, String url) throws IOException {
			final Object answer = answers.remove();
			if (answer instanceof String)
				return new ByteArrayInputStream(((String) answer).getBytes(StandardCharsets.UTF_8));
			throw HttpError.fromConnection(new HttpURLConnection(new URL("http://localhost" + url)) {
				@Override
				public int getResponseCode() {
					return (Integer) answer;
				}

				@Override
				public InputStream getErrorStream() {
					return new ByteArrayInputStream(new byte[0]);
				}

				@Override
				public void connect() {
				}

				@Override
				public void disconnect() {
				}

				@Override
				public boolean usingProxy() {
					return false;
				}
			});
		}

		@Override
		public List<Integer> getAcceptableHttpErrors() {
			return List.of(404);
		}
	};

	/**
	 * A page of points (t, x, y) with x = t and y = 10 t, and the total it announces.
	 */
	private static String page(int total, int... ts) {
		final StringBuilder points = new StringBuilder();
		for (int t : ts)
			points.append(points.length() > 0 ? "," : "").append("{\"v\":[" + t + "," + t + "," + 10 * t + "]}");
		return "{\"version\":1,\"data\":[" + points + "],\"resultInfo\":{\"total\":" + total + ",\"components\":[{\"min\":" + ts[0]
				+ ",\"max\":" + ts[ts.length - 1] + "},{\"min\":" + ts[0] + ",\"max\":" + ts[ts.length - 1] + "},{}]}}";
	}

	private List<Double> load(Object... pages) throws IOException {
		answers.addAll(List.of(pages));
		final ResultSet r = TransformationFactory.getResultSet(cache, graph.getDataSets().get(0));
		final List<Double> ts = new ArrayList<>();
		for (DataPoint p : r.getData())
			ts.add(p.getV()[0]);
		assertEquals(0, answers.size());
		data.clear();
		return ts;
	}

	/**
	 * Pages are asked for from the last time loaded until the total is reached; a page that brings
	 * nothing new, or an acceptable HTTP error, ends the loading with what came so far.
	 */
	@Test
	void loadsPageAfterPageUntilNoneBringsMore() throws Exception {
		assertEquals(List.of(1., 2., 3.), load(page(-1, 1, 2), page(3, 2, 3)));
		assertEquals(List.of(1., 2.), load(page(-1, 1, 2), page(-1, 2)));
		assertEquals(List.of(1., 2.), load(page(5, 1, 2), 404));
	}

	/**
	 * An abscissa in overflow mode widens its range to the data beyond its bounds.
	 */
	@Test
	void overflowingAbscissaTakesInTheData() throws Exception {
		graph.getAbscissa().setAutoscaleMode(AutoscaleMode.OVERFLOW);
		answers.add(page(2, 0, 3));
		final DisplayRange x = TransformationFactory.getXRange(cache, graph);
		assertEquals(0, x.getMin());
		assertEquals(3, x.getMax());
	}
}
