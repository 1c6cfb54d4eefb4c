/*
 * Exercises visitors of the entities model that a test Marker shape joins only through extensions.
 * Each test registers, through support.registerMarkerExtension, a callback for Marker on one
 * visitor class, and extender.extendBaseVisitor then equips a visitor instance before it walks a
 * shape tree. shapes wraps the markers in two nested groups, so each visitor must descend through
 * containers to reach them. The tests cover palette extraction with merging of equal styles and
 * constraints, range constraints with live-data re-anchoring across daylight-saving and
 * month-length changes, a position constraint, replacing values addressed by an id path, and
 * collecting data URLs and a map of shapes by id.
 */
package org.evdevia.sketch.entities.visitors;

import static org.evdevia.sketch.entities.EntitiesTestSupport.group;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.EntitiesTestSupport;
import org.evdevia.sketch.entities.EntitiesTestSupport.Marker;
import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.constraints.ConstraintHelper;
import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.constraints.ImposeRangeConstraintVisitor;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.data.DataUrlInfo;
import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.TimeDelta;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class VisitorJobsTest {
	/**
	 * A zone with daylight saving, so calendar days and epoch-second differences can differ.
	 */
	private static final ZoneId ZURICH = ZoneId.of("Europe/Zurich");

	private final EntitiesTestSupport support;
	private final IShapeVisitorExtender extender;

	VisitorJobsTest() throws Exception {
		support = new EntitiesTestSupport();
		extender = support.service(IShapeVisitorExtender.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	/**
	 * Gives the marker a new list holding the ref only when a ref is passed; otherwise its
	 * constraint refs stay as Marker sets them.
	 */
	private static Marker marker(String id, AbstrConstraintRef ref) {
		final Marker m = new Marker(id);
		if (ref != null) {
			m.setConstraintRefs(new ArrayList<AbstrConstraintRef>());
			m.getConstraintRefs().add(ref);
		}
		return m;
	}

	/**
	 * Sets the constraint and returns the same ref with its own subclass type, so callers can go
	 * on using subclass setters.
	 */
	private static <T extends AbstrConstraintRef> T ref(T ref, AbstrConstraint constraint) {
		ref.setConstraint(constraint);
		return ref;
	}

	/**
	 * Builds a list holding g1, which holds g2, which holds the markers.
	 */
	private static ShapeList shapes(Marker... inner) {
		final ShapeList list = new ShapeList();
		list.add(group("g1", group("g2", inner)));
		return list;
	}

	@Test
	void extractsPalettesMergingDuplicates() throws Exception {
		final RangeConstraint rc = new RangeConstraint();
		rc.setId("rc");
		rc.setMax(5.);
		// Copy constructor: rc2 carries rc's values, max 5 included, under another id, so the
		// extractor can treat the two as duplicates.
		final RangeConstraint rc2 = new RangeConstraint(rc);
		rc2.setId("rc2");
		final Marker m1 = marker("m1", ref(new RangeConstraintRef(), rc));
		final Marker m2 = marker("m2", ref(new RangeConstraintRef(), rc2));
		m1.stroke = EntitiesTestSupport.stroke("s1", RGBAColor.fromCss("red"));
		// The same red written another way; the stroke styles s1 and s2 differ only in id and in
		// how their colour was created.
		final RGBAColor red = RGBAColor.fromCss("rgb(255,0,0)");
		red.setId("red");
		m2.stroke = EntitiesTestSupport.stroke("s2", red);
		// For each marker the callback adds its constraints to the extractor, and it replaces the
		// marker's stroke with the style returned by addStrokeStyle whenever that style is not
		// null.
		support.registerMarkerExtension(PaletteExtractor.class, (pe, m) -> {
			pe.addConstraintsOfShape(m);
			final StrokeStyle s = pe.addStrokeStyle(m.stroke);
			if (s != null)
				m.stroke = s;
		});

		final PaletteExtractor pe = new PaletteExtractor(true);
		extender.extendBaseVisitor(pe, PaletteExtractor.class);
		shapes(m1, m2).accept(pe);
		// Both reds end up as a single palette colour.
		assertEquals(1, pe.getColors().getAll().size());
		// Only s1 is kept: once the colours are merged, s2 matches s1 and is not stored.
		assertEquals(List.of("s1"), pe.getStrokes().getAllIds());
		// m2 now holds the very StrokeStyle stored for m1.
		assertSame(m1.stroke, m2.stroke);
		assertEquals(List.of("rc"), pe.getConstraints().getAllIds());
		// rc2 was merged into rc, and m2's ref was pointed at rc.
		assertSame(rc, m2.getConstraintRefs().get(0).getConstraint());
	}

	/**
	 * Epoch seconds for the given month, day and hour, on the hour in the Zurich zone, with the
	 * year fixed.
	 */
	private static double seconds(int month, int day, int hour) {
		return ZonedDateTime.of(2024, month, day, hour, 0, 0, 0, ZURICH).toEpochSecond();
	}

	@Test
	void imposesRangeConstraintsAndReanchorsLiveData() throws Exception {
		final Drawing d = new Drawing("d");
		final RangeConstraint rc = new RangeConstraint();
		rc.setId("rc");
		rc.setLiveData(true);
		rc.setTimeZone(TimeZone.getTimeZone(ZURICH));
		// One calendar day across the switch to summer time: 23 hours.
		rc.setMin(seconds(3, 30, 12));
		rc.setMax(seconds(3, 31, 12));
		d.setConstraints(new org.evdevia.sketch.entities.constraints.ConstraintList());
		d.getConstraints().add(rc);
		final Marker m = marker("m", ref(new RangeConstraintRef(), rc));
		((RangeConstraintRef) m.getConstraintRefs().get(0)).setOffset(-86400);
		final Layer l = new Layer("l");
		l.setEntities(shapes(m));
		d.addLayer(l);
		// When a marker carries the visitor's constraint, the callback sets the marker's min to
		// the constraint minimum with the ref's offset applied.
		support.registerMarkerExtension(ImposeRangeConstraintVisitor.class, (v, s) -> {
			if (v.checkShape(s))
				s.min = v.getMinWithOffset();
		});

		// The third argument is the new start in milliseconds: the range moves to start there and
		// keeps its length of one calendar day, which now spans 24 hours because the clock change
		// is behind it.
		ConstraintHelper.adaptConstraintsForLiveDataFlag(extender, d, (long) seconds(4, 6, 12) * 1000, null);
		assertEquals(seconds(4, 6, 12), rc.getMin());
		assertEquals(seconds(4, 7, 12), rc.getMax());
		// The offset of -86400 is applied as one calendar day earlier, not as a fixed number of
		// seconds.
		assertEquals(seconds(4, 5, 12), m.min);
		assertEquals(m.min, ConstraintHelper.getMinByConstraint(0., m));
		// Passing the end instead of the start moves the range so that it ends at that time, and
		// the minimum falls one calendar day earlier, 23 hours across the switch.
		ConstraintHelper.adaptConstraintsForLiveDataFlag(extender, d, null, (long) seconds(3, 31, 12) * 1000);
		assertEquals(seconds(3, 30, 12), rc.getMin());
		// A span of one month keeps its calendar length where the months are of other lengths.
		rc.setMin(seconds(1, 28, 12));
		rc.setMax(seconds(2, 28, 12));
		// Re-anchoring a one-month span puts the maximum on the same day of the following month,
		// although the span first covered a month of another length.
		ConstraintHelper.adaptConstraintsForLiveDataFlag(extender, d, (long) seconds(3, 28, 12) * 1000, null);
		assertEquals(seconds(4, 28, 12), rc.getMax());
		// The time part of a span counts in whole clock units.
		assertEquals(90, TimeDelta.fromOldOffset(5400).get(ChronoUnit.MINUTES));

		// Without a time zone the offset applies in UTC, also when it spans months.
		final RangeConstraint utc = new RangeConstraint(rc);
		// A copy of rc without a time zone.
		utc.setTimeZone(null);
		((RangeConstraintRef) m.getConstraintRefs().get(0)).setOffset(40 * 86400);
		final ImposeRangeConstraintVisitor v = new ImposeRangeConstraintVisitor();
		v.setRangeConstraint(utc);
		v.checkShape(m);
		// In UTC every day lasts 86400 seconds, so the offset of 40 days adds exactly 3,456,000
		// seconds, even across a month boundary.
		assertEquals(utc.getMin() + 40 * 86400, v.getMinWithOffset());
	}

	@Test
	void imposesPositionConstraint() throws Exception {
		final PositionConstraint pc = new PositionConstraint();
		pc.setId("pc");
		pc.setX(10.);
		final PositionConstraintRef pcr = ref(new PositionConstraintRef(), pc);
		// Only x is set on the constraint, together with an x offset of 2.
		pcr.setXOffset(2);
		final Marker constrained = marker("m1", pcr);
		final Marker free = marker("m2", null);
		// Replaces the point of each marker that the visitor accepts for the constraint.
		support.registerMarkerExtension(ImposePositionConstraintVisitor.class, (v, m) -> {
			if (v.checkShape(m))
				m.p = v.constrainPoint(m.p);
		});

		final ImposePositionConstraintVisitor v = new ImposePositionConstraintVisitor();
		extender.extendBaseVisitor(v, ImposePositionConstraintVisitor.class);
		v.setPositionConstraint(pc);
		shapes(constrained, free).accept(v);
		// x becomes the constraint's 10 plus the offset of 2, and y keeps its value of 2.
		assertEquals(new Point(12, 2), constrained.p);
		// A marker without a ref keeps its starting point.
		assertEquals(new Point(1, 2), free.p);
	}

	@Test
	void replacesValuesByPath() throws Exception {
		final Drawing d = EntitiesTestSupport.drawing();
		// The constraint list and, below, the shape list get ids so they can appear as steps in a
		// replacement path.
		d.getConstraints().setId("cl");
		final Marker m = marker("m", null);
		final Layer l2 = d.getLayers().get("l2");
		l2.getEntities().setId("sl");
		l2.addEntity(m);
		// The callback writes the replacement into url when the id at the current step is "url".
		support.registerMarkerExtension(ReplacementVisitor.class, (v, s) -> {
			if ("url".equals(v.getCurrentId()))
				s.url = v.getReplacement();
		});

		final ReplacementVisitor rv = new ReplacementVisitor();
		extender.extendBaseVisitor(rv, ReplacementVisitor.class);
		// The visitor that walks the drawing's own fields comes from rv's extensions.
		final EntitiesVisitor ev = rv.getExtension(EntitiesVisitor.class);
		// Each path lists container ids from the drawing down and ends with a field name, for
		// example layer l1 and then visible.
		replace(rv, d, List.of("width"), "300");
		replace(rv, d, List.of("l1", "visible"), "true");
		replace(rv, d, List.of("cl", "rc", "max"), "7");
		replace(rv, d, List.of("l2", "sl", "m", "url"), "http://y/");
		assertEquals(300., d.getWidth());
		assertTrue(d.getLayers().get("l1").isVisible());
		assertEquals(7., ((RangeConstraint) d.getConstraints().getById("rc")).getMax());
		assertEquals("http://y/", m.url);
		// The entities visitor hands shapes back to rv, which is how the marker path reaches the
		// callback.
		assertSame(rv, ev.getShapeVisitor());
	}

	/**
	 * Sets the path and the value, then starts the walk at the drawing through the EntitiesVisitor
	 * extension, which reaches the shapes through rv.
	 */
	private static void replace(ReplacementVisitor rv, Drawing d, List<String> path, String value) throws Exception {
		rv.setPath(path);
		rv.setReplacement(value);
		rv.getExtension(EntitiesVisitor.class).visit(d);
	}

	@Test
	void extractsDataUrlsAndMapsShapes() throws Exception {
		final Marker m1 = marker("m1", null);
		final Marker m2 = marker("m2", null);
		m1.url = "http://a/";
		m2.url = "http://b/";
		// Records one DataUrlInfo for each marker, naming the url field and byte[] as the expected
		// data format.
		support.registerMarkerExtension(ExtractDataUrlVisitor.class, (v, m) -> {
			final DataUrlInfo info = new DataUrlInfo();
			info.setDataUrl(m.url);
			info.setShape(m);
			info.setFieldName("url");
			info.setDataFormat(byte[].class);
			v.addDataUrlInfo(info);
		});
		// Only markers register themselves through this callback; the groups are found in the map
		// below without any callback.
		support.registerMarkerExtension(ShapeMapVisitor.class, (v, m) -> v.registerShape(m));

		final ExtractDataUrlVisitor ev = new ExtractDataUrlVisitor();
		extender.extendBaseVisitor(ev, ExtractDataUrlVisitor.class);
		shapes().accept(ev);
		// With no marker in the tree the info list stays null rather than empty.
		assertNull(ev.getDataUrlInfos());
		shapes(m1, m2).accept(ev);
		// The infos come in visiting order, m1 before m2.
		assertEquals(List.of("http://a/", "http://b/"), ev.getDataUrlInfos().stream().map(DataUrlInfo::getDataUrl).toList());
		assertSame(m2, ev.getDataUrlInfos().get(1).getShape());

		final ShapeMapVisitor mv = new ShapeMapVisitor();
		extender.extendBaseVisitor(mv, ShapeMapVisitor.class);
		shapes(m1, m2).accept(mv);
		assertSame(m2, mv.getShapeMap().get("m2"));
		// Group g2 is in the map as well, although only markers have a registration callback.
		assertEquals("g2", mv.getShapeMap().get("g2").getId());
	}
}
