/*
 * Stand-in for the data services behind /multi/ds, which lie outside the product: an
 * IDataSetServlet that answers the time series of a CSV file in its folder. The path names the
 * file without ".csv"; its first line names the components (the first is the time in seconds
 * since 1970 UTC), each further line holds one data point, an empty cell no value. The points are
 * filtered by the from/to parameters; prevNext adds the point before and/or after the range.
 */
package org.evdevia.svc.host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.evdevia.sketch.scientific.entities.data.ComponentInfo;
import org.evdevia.sketch.scientific.entities.data.DataPoint;
import org.evdevia.sketch.scientific.entities.data.ResultInfo;
import org.evdevia.sketch.scientific.entities.data.ResultSet;
import org.evdevia.sketch.scientific.servlet.IDataSetServlet;
import org.evdevia.sketch.scientific.voc.InterpolationType;
import org.evdevia.util.lang.Pair;

public class CsvTimeSeriesDataSource implements IDataSetServlet {
	private final Path folder;

	public CsvTimeSeriesDataSource(Path folder) {
		this.folder = folder;
	}

	@Override
	public ResultSet queryResultSet(HttpServletRequest request, String path, List<Pair<String, String>> parameters) {
		final Map<String, String> params = new HashMap<>();
		for (Pair<String, String> p : parameters)
			params.put(p.getFirst(), p.getSecond());
		final Double from = params.get("from") == null ? null : Double.valueOf(params.get("from"));
		final Double to = params.get("to") == null ? null : Double.valueOf(params.get("to"));
		final String prevNext = params.get("prevNext");

		final List<String> lines;
		try {
			lines = Files.readAllLines(folder.resolve(path + ".csv"), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		final String[] tags = lines.get(0).split(",");
		final List<DataPoint> points = new ArrayList<>();
		DataPoint before = null, after = null;
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank())
				continue;
			final String[] cells = line.split(",", -1);
			final Double[] v = new Double[tags.length];
			for (int i = 0; i < v.length; i++)
				v[i] = i >= cells.length || cells[i].isBlank() ? null : Double.valueOf(cells[i].trim());
			if (from != null && v[0] < from)
				before = new DataPoint(v);
			else if (to != null && v[0] > to) {
				if (after == null)
					after = new DataPoint(v);
			} else
				points.add(new DataPoint(v));
		}
		if (before != null && ("left".equals(prevNext) || "both".equals(prevNext)))
			points.add(0, before);
		if (after != null && ("right".equals(prevNext) || "both".equals(prevNext)))
			points.add(after);

		final ComponentInfo[] components = new ComponentInfo[tags.length];
		for (int i = 0; i < tags.length; i++) {
			components[i] = new ComponentInfo();
			components[i].setTag(tags[i].trim());
			for (DataPoint p : points) {
				final Double x = p.getV()[i];
				if (x != null && (components[i].getMin() == null || x < components[i].getMin()))
					components[i].setMin(x);
				if (x != null && (components[i].getMax() == null || x > components[i].getMax()))
					components[i].setMax(x);
			}
		}
		final ResultInfo info = new ResultInfo();
		info.setLabel(path);
		info.setInterpolationType(InterpolationType.LINEAR.name());
		info.setTotal(points.size());
		info.setComponents(components);
		final ResultSet ret = new ResultSet();
		ret.setVersion(1);
		ret.setData(points.toArray(new DataPoint[0]));
		ret.setResultInfo(info);
		return ret;
	}
}
