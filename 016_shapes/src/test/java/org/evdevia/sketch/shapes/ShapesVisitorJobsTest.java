/*
 * Checks the visitor extensions on the sample drawing. Each test builds a base visitor and lets
 * the extender from the started components attach the shape-specific parts. It then runs the
 * visitor over the shape list or the drawing and checks the result. The tests cover palette
 * extraction with merging, position and range constraints, url replacement, data-url extraction
 * and shape mapping. JUnit creates a new instance per test, so each test gets its own components
 * and drawing, and the fields l and shapes point into that drawing.
 */
package org.evdevia.sketch.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.evdevia.sketch.entities.constraints.ImposePositionConstraintVisitor;
import org.evdevia.sketch.entities.constraints.ImposeRangeConstraintVisitor;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.ShapeList;
import org.evdevia.sketch.entities.data.DataUrlInfo;
import org.evdevia.sketch.entities.data.ExtractDataUrlVisitor;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.visitors.EntitiesVisitor;
import org.evdevia.sketch.entities.visitors.ReplacementVisitor;
import org.evdevia.sketch.entities.visitors.ShapeMapVisitor;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The visitor extensions that ShapesComponent registers, attached through the registered extender.
 */
class ShapesVisitorJobsTest {
	private final ShapesTestSupport support;
	private final IShapeVisitorExtender extender;
	/**
	 * Built by field initialisers before the constructor body runs; building the drawing needs no
	 * running components.
	 */
	private final Drawing d = ShapesTestSupport.drawing();
	private final Layer l = d.getLayers().get("l");
	private final ShapeList shapes = l.getEntities();

	ShapesVisitorJobsTest() throws Exception {
		support = new ShapesTestSupport();
		extender = support.service(IShapeVisitorExtender.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	@Test
	void extractsPalettesMergingDuplicates() throws Exception {
		final Line line = (Line) shapes.getById("line");
		// The copy has the same content as s1 but the id s2.
		final StrokeStyle copy = (StrokeStyle) line.getStrokeStyle().clone();
		copy.setId("s2");
		line.setStrokeStyle(copy);

		// The extender attaches its parts before the shapes are visited.
		final PaletteExtractor pe = new PaletteExtractor(true);
		extender.extendBaseVisitor(pe, PaletteExtractor.class);
		shapes.accept(pe);
		// Every filled shape shares f1, so one fill id results.
		assertEquals(List.of("f1"), pe.getFills().getAllIds());
		// The line comes first, so its copy stands for the equal stroke of the other shapes.
		assertEquals(List.of("s2"), pe.getStrokes().getAllIds());
		assertSame(((Arrow) shapes.getById("arrow")).getStrokeStyle(), line.getStrokeStyle());
		// Compared as sets, so the order of the colour ids does not matter.
		assertEquals(Set.copyOf(d.getColors().getAllIds()), Set.copyOf(pe.getColors().getAllIds()));
		// The ids follow the order in which the refs are met: the rectangle comes before the image
		// in the layer.
		assertEquals(List.of("pc", "rc"), pe.getConstraints().getAllIds());
	}

	@Test
	void imposesPositionAndRangeConstraints() throws Exception {
		final PositionConstraint pc = (PositionConstraint) d.getConstraints().getById("pc");
		final Rectangle rect = (Rectangle) shapes.getById("rect");
		// sp shares the rectangle's ref, including its x offset of 2.
		final StyledPoint sp = ShapesTestSupport.refer((StyledPoint) shapes.getById("sp"), rect.getConstraintRefs().get(0));
		// A second ref to pc with role 1 and no offset set.
		final PositionConstraintRef role1 = new PositionConstraintRef();
		role1.setConstraint(pc);
		role1.setRole(1);
		final Text text = ShapesTestSupport.refer((Text) shapes.getById("plain"), role1);

		final ImposePositionConstraintVisitor v = new ImposePositionConstraintVisitor();
		extender.extendBaseVisitor(v, ImposePositionConstraintVisitor.class);
		v.setPositionConstraint(pc);
		shapes.accept(v);
		// Only P1 moves: 10 plus offset 2 gives x 12 while y stays 40, and P2 keeps (70,80).
		assertEquals(new Point(12, 40), rect.getP1());
		assertEquals(new Point(70, 80), rect.getP2());
		// sp moves from (300,20) to (12,20) through the same ref and offset.
		assertEquals(new Point(12, 20), sp.getPoint());
		// A single point follows the constraint whatever the role; the offset is the ref's own.
		assertEquals(new Point(10, 250), text.getPoint());
		// The line has no ref, so its P1 stays at (1,2).
		assertEquals(new Point(1, 2), ((Line) shapes.getById("line")).getP1());

		// Visible shapes hold no range: the range visitor leaves them as they are.
		final Drawing before = (Drawing) d.clone();
		final ImposeRangeConstraintVisitor rv = new ImposeRangeConstraintVisitor();
		extender.extendBaseVisitor(rv, ImposeRangeConstraintVisitor.class);
		rv.setRangeConstraint((RangeConstraint) d.getConstraints().getById("rc"));
		shapes.accept(rv);
		assertEquals(before, d);
	}

	@Test
	void replacesExtractsAndMapsImageUrlsAndShapes() throws Exception {
		final ReplacementVisitor rv = new ReplacementVisitor();
		extender.extendBaseVisitor(rv, ReplacementVisitor.class);
		// The path walks layer l, shape list sl and shape image, then the image's url property.
		rv.setPath(List.of("l", "sl", "image", "url"));
		rv.setReplacement("http://localhost/other.png");
		// The drawing is visited through the EntitiesVisitor extension, which starts the path at
		// the layer.
		rv.getExtension(EntitiesVisitor.class).visit(d);
		final Image image = (Image) shapes.getById("image");
		assertEquals("http://localhost/other.png", image.getUrl());

		final ExtractDataUrlVisitor ev = new ExtractDataUrlVisitor();
		extender.extendBaseVisitor(ev, ExtractDataUrlVisitor.class);
		shapes.accept(ev);
		// The replaced url is the only one found, and the info ties it to the image shape itself.
		assertEquals(1, ev.getDataUrlInfos().size());
		final DataUrlInfo info = ev.getDataUrlInfos().get(0);
		assertEquals(List.of("http://localhost/other.png", image), List.of(info.getDataUrl(), info.getShape()));

		final ShapeMapVisitor mv = new ShapeMapVisitor();
		extender.extendBaseVisitor(mv, ShapeMapVisitor.class);
		shapes.accept(mv);
		// containsAll lets the map hold more ids than the shape list has.
		assertTrue(mv.getShapeMap().keySet().containsAll(shapes.getAllIds()));
		// The map stores the shape instances themselves, not copies.
		assertSame(shapes.getById("rich"), mv.getShapeMap().get("rich"));
	}
}
