/*
 * A test fixture. The constructor builds a service context that answers three service classes from
 * a fixed map, loads the first Component found by ServiceLoader and starts it with that context.
 * service() then hands out proxies backed by the shared registry, and stop() stops the same
 * component with the same context. Marker and registerMarkerExtension let tests check that
 * visitors reach a shape kind from outside only through a registered provider. The static builders
 * put together a drawing with palettes, constraints, nested groups, layers and a page.
 */
package org.evdevia.sketch.entities;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.TimeZone;
import java.util.function.BiConsumer;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.service.IShapeVisitorExtensionProvider;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.visitors.ExtensibleShapeVisitor;
import org.evdevia.sketch.entities.visitors.ShapeVisitorExtension;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceRegistry;
import org.evdevia.svc.api.ServiceProxyFactory;

/**
 * Starts the entities component as the host does (found through ServiceLoader, with a stand-in
 * registry, configuration engine and component manager) and builds test drawings.
 */
public class EntitiesTestSupport {
	/**
	 * Public, so that tests can register services directly; registerMarkerExtension adds to it and
	 * service() reads from it.
	 */
	public final ServiceRegistry registry = new ServiceRegistry();
	private final ServiceContext context;
	private final Component component;

	public EntitiesTestSupport() throws Exception {
		// An immutable map: any other service class gives null from get and so Optional.empty(),
		// and cast throws if a value does not match its key.
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of()), ComponentManager.class, new ComponentManager());
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		// The first provider on the class path wins. If there is none, orElseThrow throws before
		// start is reached.
		component = ServiceLoader.load(Component.class).findFirst().orElseThrow();
		component.start(context);
	}

	public <T> T service(Class<T> iface) {
		// Lookups go through a proxy over the registry.
		return ServiceProxyFactory.getServiceProxy(registry, iface);
	}

	/**
	 * Uses the same context object that start received.
	 */
	public void stop() throws Exception {
		component.stop(context);
	}

	/**
	 * A shape kind from outside 001: visitors reach it only through a MarkerVisitor extension,
	 * which a provider registered for the visitor's class attaches.
	 */
	public static class Marker extends AbstrShape {
		private static final long serialVersionUID = 1L;
		/**
		 * p starts at (1, 2); the other fields stay null until a test sets them.
		 */
		public Point p = new Point(1, 2);
		public StrokeStyle stroke;
		public String url;
		public Double min;

		public Marker(String id) {
			super(id);
		}

		@Override
		public void accept(ExtensibleShapeVisitor visitor) throws Exception {
			// Without a MarkerVisitor extension on the visitor, the marker is passed over without
			// any call.
			final MarkerVisitor mv = visitor.getExtension(MarkerVisitor.class);
			if (mv != null)
				mv.visit(this);
		}

		@Override
		public org.evdevia.sketch.entities.voc.IEnumTagName getTagName() {
			return null;
		}

		@Override
		public Object clone() {
			return this;
		}
	}

	public interface MarkerVisitor extends ShapeVisitorExtension {
		void visit(Marker marker) throws Exception;
	}

	/**
	 * Registers a provider that handles markers for visitors of the given class.
	 */
	public <T extends ExtensibleShapeVisitor> void registerMarkerExtension(Class<T> visitorClass, BiConsumer<T, Marker> action) {
		// The provider is called with a visitor v and installs on it a MarkerVisitor bound to that
		// v, so action receives both the visitor and the marker.
		final IShapeVisitorExtensionProvider<T> provider = v -> v.setExtension(MarkerVisitor.class, new MarkerVisitor() {
			@Override
			public ExtensibleShapeVisitor getShapeVisitor() {
				return v;
			}

			@Override
			public void visit(Marker marker) {
				action.accept(v, marker);
			}
		});
		// Registered under "test-" plus the visitor's simple name, with the visitor's full class
		// name under BASE_VISTOR_CLASS_KEY, which ties the provider to that visitor class.
		registry.register("test-" + visitorClass.getSimpleName(), IShapeVisitorExtensionProvider.class, provider,
				Map.of(IShapeVisitorExtensionProvider.BASE_VISTOR_CLASS_KEY, visitorClass.getName()));
	}

	public static Group group(String id, AbstrShape... shapes) {
		final Group g = new Group(id);
		// Sets scale 1 on both axes and a shift of 5 along x; every other entry keeps the value
		// that the TransformationMatrix constructor gives it.
		final TransformationMatrix tm = new TransformationMatrix();
		tm.setMxx(1);
		tm.setMyy(1);
		tm.setDx(5);
		g.setTransformationMatrix(tm);
		// Added in argument order; with no shapes the group is empty.
		for (AbstrShape s : shapes)
			g.getShapes().add(s);
		return g;
	}

	/**
	 * A drawing with all three palettes, a range and a position constraint, one layer holding
	 * nested groups, an external layer and a page.
	 */
	public static Drawing drawing() {
		final Drawing d = new Drawing("d1");
		d.setWidth(210.);
		d.setHeight(297.);
		d.setLocale(Locale.forLanguageTag("de-CH"));
		d.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));

		// The fill, the stroke and the colour palette's default all refer to this one colour
		// object.
		final RGBAColor red = RGBAColor.fromCss("#ff0000");
		d.setColors(new ColorPalette());
		d.getColors().add(red);
		d.getColors().setDefaultElementId(red.getId());
		final FillStyle fill = new FillStyle("f1");
		fill.setColor(red);
		fill.setFillAlgorithm(FillAlgorithm.EVEN_ODD);
		d.setFills(new FillStylePalette());
		d.getFills().add(fill);
		d.setStrokes(new StrokeStylePalette());
		d.getStrokes().add(stroke("s1", red));

		final RangeConstraint rc = new RangeConstraint();
		rc.setId("rc");
		rc.setLabel("Range");
		// max lies 86400 above min.
		rc.setMin(1.7e9);
		rc.setMax(1.7e9 + 86400);
		rc.setPrecision(2);
		rc.setLiveData(true);
		rc.setTimeZone(TimeZone.getTimeZone("Europe/Zurich"));
		final PositionConstraint pc = new PositionConstraint();
		pc.setId("pc");
		// Only x is set on the position constraint.
		pc.setX(10.);
		d.setConstraints(new ConstraintList());
		d.getConstraints().add(rc);
		d.getConstraints().add(pc);

		final Layer l = new Layer("l1");
		l.setLabel("Layer 1");
		l.setVisible(false);
		// g2 gets a clip box from (0, 0) to (100, 50) and is nested in g1, so the layer holds two
		// levels of groups, each with the shifted matrix.
		final Group inner = group("g2");
		inner.setClipBox(new Box(0, 0, 100, 50));
		l.addEntity(group("g1", inner));
		d.addLayer(l);
		// l2 is a layer with no shapes.
		d.addLayer(new Layer("l2"));
		// The id "ext" maps to null, with no Layer object behind it; this entry is the drawing's
		// external layer.
		d.getLayers().put("ext", null);

		final Page p = new Page("p1");
		p.setLabel("Page 1");
		// The page lists l1 and l2 but not "ext", and its default layer is l1.
		p.setDefaultLayerId("l1");
		p.getLayerIds().add("l1");
		p.getLayerIds().add("l2");
		d.setPages(new ArrayList<Page>());
		d.getPages().add(p);
		return d;
	}

	public static StrokeStyle stroke(String id, RGBAColor color) {
		// Sets each stroke property: thickness 0.5, miter limit 4, dash length 2, round caps,
		// dashed lines and bevel joins.
		final StrokeStyle s = new StrokeStyle(id);
		s.setColor(color);
		s.setThickness(0.5);
		s.setMiterLimit(4);
		s.setDashLength(2);
		s.setCapStyle(LineCapStyle.ROUND);
		s.setDashStyle(LineDashStyle.DASHED);
		s.setJoinStyle(LineJoinStyle.BEVEL);
		return s;
	}
}
