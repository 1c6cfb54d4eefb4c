/*
 * Tests how entity-module visitors act on the scientific shapes of the test drawing once they have
 * been extended through the IShapeVisitorExtender service. Each test follows one pattern: build a
 * base visitor, let the extender attach its extensions, walk the shape list or the whole drawing,
 * then check the shapes or what the visitor gathered. The support is started in the constructor
 * and stopped after each test. Under JUnit Jupiter's default per-method lifecycle, each test also
 * gets its own drawing, so changes made by one test do not reach another.
 */
package org.evdevia.sketch.scientific.visitors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.visitors.EntitiesVisitor;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;
import org.evdevia.sketch.scientific.ScientificTestSupport;
import org.evdevia.sketch.scientific.entities.CategoryGraph;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.GeoGraph;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.Table;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The visitor extensions that ScientificComponent registers, on the scientific shapes of the test
 * drawing.
 */
class VisitorJobsTest {
	private final ScientificTestSupport support;
	private final IShapeVisitorExtender extender;
	/**
	 * A fresh drawing per test instance; the tests below change its shapes, constraints and
	 * palette in place.
	 */
	private final Drawing d = ScientificTestSupport.drawing();
	private final ShapeList shapes = d.getLayers().get("l").getEntities();

	VisitorJobsTest() throws Exception {
		// The service is looked up once the support is started with this configuration map, and is
		// shared by every test of the instance.
		support = new ScientificTestSupport(Map.of("maxResults", 1000));
		extender = support.service(IShapeVisitorExtender.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	private <T> T shape(String id, Class<T> type) {
		// A null lookup result passes through the cast as null; a shape of another type makes the
		// cast throw ClassCastException.
		return type.cast(shapes.getById(id));
	}

	@Test
	void extractsPalettesMergingDuplicates() throws Exception {
		final Table table = shape("table", Table.class);
		final StrokeStyle thin = d.getStrokes().getById("thin");
		// The copy has the same content as "thin" under another id, and is put on one table cell
		// border before extraction.
		final StrokeStyle copy = new StrokeStyle(thin);
		copy.setId("thin-copy");
		table.getCellBorders().get(1).get(2).setStroke(copy);

		final PaletteExtractor pe = new PaletteExtractor(true);
		extender.extendBaseVisitor(pe, PaletteExtractor.class);
		shapes.accept(pe);
		// The test expects the copy to be left out of the collected strokes, which hold only the
		// ids "thin" and "red-line" in this order. The border is then expected to point at the
		// original "thin" instance again.
		assertEquals(List.of("thin", "red-line"), pe.getStrokes().getAllIds());
		assertSame(thin, table.getCellBorders().get(1).get(2).getStroke());
		assertEquals(List.of("pc", "rc"), pe.getConstraints().getAllIds());

		// a time range's fill and symbol stroke are collected too
		final VisualTimeRange range = shape("cat-graph", CategoryGraph.class).getDataSets().get(0).getDefaultTimeRange();
		// The extractor keeps what it collected in the first pass, so a later accept on a single
		// time range is checked against that same state.
		range.setSymbolStrokeStyle(copy);
		range.accept(pe);
		assertEquals(List.of("fill"), pe.getFills().getAllIds());
		assertSame(thin, range.getSymbolStrokeStyle());
	}

	@Test
	void imposesRangeConstraints() throws Exception {
		final RangeConstraint rc = (RangeConstraint) d.getConstraints().getById("rc");
		rc.setLiveData(true);
		// Expected values follow from this millisecond time divided by 1000, which is 1.8e9
		// seconds. The data set max is one day (86400 s) later, and the table cell min is one hour
		// (3600 s) earlier.
		ConstraintHelper.adaptConstraintsForLiveDataFlag(extender, d, 1_800_000_000_000L, null);

		final Graph g = shape("time-graph", Graph.class);
		assertEquals(1.8e9, g.getAbscissa().getMin());
		assertEquals(1.8e9 + 86400, g.getDataSets().get(0).getMax());
		// no reference: untouched
		assertEquals(null, g.getDataSets().get(1).getMin());
		final Table t = shape("table", Table.class);
		assertEquals(1.8e9 - 3600, ((DataUrlTableCell) t.getCells().get(2)).getMin());
		assertEquals(4, ((TimeKeyTableCell) t.getCells().get(1)).getPrecision());
	}

	@Test
	void imposesPositionConstraintByRole() throws Exception {
		final ImposePositionConstraintVisitor v = new ImposePositionConstraintVisitor();
		extender.extendBaseVisitor(v, ImposePositionConstraintVisitor.class);
		v.setPositionConstraint((PositionConstraint) d.getConstraints().getById("pc"));
		shapes.accept(v);
		// role 0: P1 to the constraint
		assertEquals(new Point(20, 30), shape("time-graph", Graph.class).getP1());
		// role 2: P1's x and P2's y
		final Table t = shape("table", Table.class);
		// With role 2, P1 takes the constraint's x (20) and keeps its own y (10).
		assertEquals(new Point(20, 10), t.getP1());
		// P2 keeps its own x (110) and takes the constraint's y (30).
		assertEquals(new Point(110, 30), t.getP2());
		assertEquals(new Point(0, 300), shape("xy-graph", Graph.class).getP1());
	}

	@Test
	void replacesValuesByPath() throws Exception {
		// The id lets paths name the shape list. A path runs layer, shape list, shape, child id,
		// property.
		shapes.setId("sl");
		final ReplacementVisitor rv = new ReplacementVisitor();
		extender.extendBaseVisitor(rv, ReplacementVisitor.class);
		replace(rv, List.of("l", "sl", "time-graph", "A", "dataUrl"), "/ds/flow");
		replace(rv, List.of("l", "sl", "table", "c-remark", "content"), "/ds/remark?station=B");
		// reaching a position constraint ref of a graph
		replace(rv, List.of("l", "sl", "time-graph", "g-pc", "role"), "1");
		assertEquals("/ds/flow", shape("time-graph", Graph.class).getDataSets().get(0).getDataUrl());
		assertEquals("/ds/remark?station=B", shape("table", Table.class).getCells().get(3).getContent());
	}

	private void replace(ReplacementVisitor rv, List<String> path, String value) throws Exception {
		rv.setPath(path);
		rv.setReplacement(value);
		// Path and replacement must be set before the visit starts from the drawing through the
		// visitor's EntitiesVisitor extension.
		rv.getExtension(EntitiesVisitor.class).visit(d);
	}

	@Test
	void extractsDataUrlsAndMapsShapes() throws Exception {
		final ExtractDataUrlVisitor ev = new ExtractDataUrlVisitor();
		extender.extendBaseVisitor(ev, ExtractDataUrlVisitor.class);
		ev.setLocale(Locale.GERMANY);
		shapes.accept(ev);
		// The expected order is traversal order, one entry per URL and shape pair. The map image's
		// URL is expected twice.
		assertEquals(List.of("/ds/level?station=A c-data", "/ds/remark?station=A c-remark", "/ds/level?station=A A", "/ds/level?station=B B",
				"/ds/level?station=XY XY", "/ds/rain rain", "/maps/lake.png map-image", "/maps/lake.png map-image", "/ds/level?stations=all stations",
				"/comments/1 comment"), ev.getDataUrlInfos().stream().map(i -> i.getDataUrl() + " " + i.getShape().getId()).collect(Collectors.toList()));

		final ShapeMapVisitor mv = new ShapeMapVisitor();
		extender.extendBaseVisitor(mv, ShapeMapVisitor.class);
		shapes.accept(mv);
		final GeoGraph map = shape("map", GeoGraph.class);
		// The map image is checked by identity, which shows that nested parts of shapes are mapped
		// as well.
		assertSame(map.getImage(), mv.getShapeMap().get("map-image"));
		// Axes, grids, titles, data sets, cells and other nested parts are expected under their
		// own ids.
		for (String id : List.of("time-axis", "time-grid", "title", "A", "high", "c-data", "alarm", "jan", "rain", "stations", "comment"))
			assertEquals(id, mv.getShapeMap().get(id).getId());
	}
}
