/*
 * Gives tests a running set of components and a sample drawing. The constructor builds a service
 * context that answers from a fixed map of three services. It starts each Component that
 * ServiceLoader finds and keeps it, so stop can stop it later, and service hands out proxies from
 * the shared registry. The static helpers build entities and chain: with fills rich-text
 * containers and refer attaches a constraint ref. drawing assembles one layer with each shape kind
 * around shared palettes and constraints, with text supplying common text defaults.
 */
package org.evdevia.sketch.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.entities.ArrowPoint;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.entities.Rectangle;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.entities.style.ArrowStyle;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.api.ServiceRegistry;

/**
 * Starts every component on the class path (entities and shapes) as the host does, with the
 * stand-in registry, and builds a drawing holding each shape kind.
 */
public class ShapesTestSupport {
	/**
	 * Reachable by every started component through the context; service reads its proxies from it.
	 */
	public final ServiceRegistry registry = new ServiceRegistry();
	private final ServiceContext context;
	/**
	 * Components in start order; a component is listed only after its start returned.
	 */
	private final List<Component> components = new ArrayList<>();

	public ShapesTestSupport() throws Exception {
		// The configuration engine gets an empty map; classes other than these three keys have no
		// service.
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of()), ComponentManager.class, new ComponentManager());
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				// A class missing from the map gives null from get and so an empty Optional; cast
				// checks that the instance fits the requested class.
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		// Each component is started as soon as the loader yields it, so discovery order is start
		// order.
		for (Component c : ServiceLoader.load(Component.class)) {
			c.start(context);
			components.add(c);
		}
	}

	public <T> T service(Class<T> iface) {
		// Looked up on every call; the proxy reads from the registry the components filled when
		// they started.
		return ServiceProxyFactory.getServiceProxy(registry, iface);
	}

	public void stop() throws Exception {
		// Stops the components in the order they were started, each with the same context.
		for (Component c : components)
			c.stop(context);
	}

	/**
	 * Appends the entities to e's content in argument order and returns e, so calls nest: with(new
	 * BoldText(), new SimpleText("ipsum")) gives a bold run holding that text.
	 */
	public static <T extends AbstrTextEntity<? super IInlineTextEntity>> T with(T e, IInlineTextEntity... content) {
		for (IInlineTextEntity c : content)
			e.getContent().add(c);
		return e;
	}

	public static <T extends AbstrShape> T refer(T shape, AbstrConstraintRef ref) {
		// Replaces any earlier refs with a mutable list holding only this ref; the List.of result
		// by itself could not be added to.
		shape.setConstraintRefs(new ArrayList<AbstrConstraintRef>(List.of(ref)));
		return shape;
	}

	/**
	 * Example: arrowPoint(5, 6, ArrowStyle.SINGLE, 6) gives the sample arrow's start at (5,6) with
	 * size 6.
	 */
	public static ArrowPoint arrowPoint(double x, double y, ArrowStyle style, double size) {
		final ArrowPoint ap = new ArrowPoint();
		ap.setPoint(new Point(x, y));
		ap.setStyle(style);
		ap.setSize(size);
		return ap;
	}

	/**
	 * A drawing with one layer holding each shape kind; the rectangle refers to a position
	 * constraint and the image to a range constraint.
	 */
	public static Drawing drawing() {
		// The drawing is 400 by 300. red is fully opaque and blue has CSS alpha 0.5, and both go
		// into the colour palette that the styles below refer to.
		final Drawing d = new Drawing("d");
		d.setWidth(400.);
		d.setHeight(300.);
		final RGBAColor red = RGBAColor.fromCss("#ff0000");
		final RGBAColor blue = RGBAColor.fromCss("rgba(0,0,255,0.5)");
		d.setColors(new ColorPalette());
		d.getColors().add(red);
		d.getColors().add(blue);
		// Fill f1 is red with the even-odd rule; the polyline, rectangle and ellipse share this
		// one instance.
		final FillStyle fill = new FillStyle("f1");
		fill.setColor(red);
		fill.setFillAlgorithm(FillAlgorithm.EVEN_ODD);
		d.setFills(new FillStylePalette());
		d.getFills().add(fill);
		// Stroke s1 is blue, and the line, arrow, rectangle, arc and styled point share this one
		// instance; the palette test relies on that sharing.
		final StrokeStyle stroke = new StrokeStyle("s1");
		stroke.setColor(blue);
		stroke.setThickness(2);
		stroke.setMiterLimit(4);
		stroke.setDashLength(3);
		stroke.setCapStyle(LineCapStyle.ROUND);
		stroke.setDashStyle(LineDashStyle.SOLID);
		stroke.setJoinStyle(LineJoinStyle.MITER);
		d.setStrokes(new StrokeStylePalette());
		d.getStrokes().add(stroke);

		// pc has x 10 and rc runs from 1 to 2 with precision 1; they enter the constraint list as
		// pc, then rc.
		final PositionConstraint pc = new PositionConstraint();
		pc.setId("pc");
		pc.setX(10.);
		final RangeConstraint rc = new RangeConstraint();
		rc.setId("rc");
		rc.setMin(1.);
		rc.setMax(2.);
		rc.setPrecision(1);
		rc.setLiveData(false);
		d.setConstraints(new ConstraintList());
		d.getConstraints().add(pc);
		d.getConstraints().add(rc);

		final Layer l = new Layer("l");
		// The shape list id sl is one step of the path that the replacement visitor test walks.
		l.getEntities().setId("sl");

		final Line line = new Line("line");
		line.setStrokeStyle(stroke);
		line.setP1(new Point(1, 2));
		line.setP2(new Point(3, 4));
		l.addEntity(line);

		final Arrow arrow = new Arrow("arrow");
		arrow.setStrokeStyle(stroke);
		// The two ends differ: SINGLE with size 6 at (5,6), and SOLID_FAT with size 12 at (50,60).
		arrow.setP1(arrowPoint(5, 6, ArrowStyle.SINGLE, 6));
		arrow.setP2(arrowPoint(50, 60, ArrowStyle.SOLID_FAT, 12));
		l.addEntity(arrow);

		final Polyline poly = new Polyline("poly");
		poly.setFillStyle(fill);
		// Three points in order, styled MID, CONTROL and END.
		poly.getPoints().add(new PolyPoint(new Point(0, 0), PolyPointType.MID));
		poly.getPoints().add(new PolyPoint(new Point(10, 5), PolyPointType.CONTROL));
		poly.getPoints().add(new PolyPoint(new Point(20, 0), PolyPointType.END));
		l.addEntity(poly);

		final PositionConstraintRef pcr = new PositionConstraintRef();
		pcr.setConstraint(pc);
		// An x offset of 2 on a constraint at x 10 gives the rectangle's P1 x 12 once the position
		// visitor runs.
		pcr.setXOffset(2);
		final Rectangle rect = refer(new Rectangle("rect"), pcr);
		rect.setFillStyle(fill);
		rect.setStrokeStyle(stroke);
		rect.setP1(new Point(30, 40));
		rect.setP2(new Point(70, 80));
		l.addEntity(rect);

		final Arc arc = new Arc("arc");
		arc.setStrokeStyle(stroke);
		arc.setP1(new Point(100, 100));
		arc.setP2(new Point(150, 120));
		arc.setP3(new Point(200, 100));
		l.addEntity(arc);

		final Ellipse ellipse = new Ellipse("ellipse");
		ellipse.setFillStyle(fill);
		// The ellipse has center (200,150) and mxx, mxy, myx, myy of 40, 5, 3 and 20.
		ellipse.setCenter(new Point(200, 150));
		ellipse.setMxx(40);
		ellipse.setMxy(5);
		ellipse.setMyx(3);
		ellipse.setMyy(20);
		l.addEntity(ellipse);

		final RangeConstraintRef rcr = new RangeConstraintRef();
		rcr.setConstraint(rc);
		// The image is the only shape with a range ref and the only shape with a url.
		final Image image = refer(new Image("image"), rcr);
		image.setP1(new Point(0, 200));
		image.setP2(new Point(100, 280));
		image.setUrl("http://localhost/map.png");
		image.setMimeType("image/png");
		image.setAlpha(0.5);
		image.setKeepAspectRatio(false);
		l.addEntity(image);

		final StyledPoint sp = new StyledPoint("sp");
		sp.setStrokeStyle(stroke);
		sp.setStyle(PointSymbol.STAR);
		sp.setSymbolSize(4);
		sp.setPoint(new Point(300, 20));
		l.addEntity(sp);

		// span is italic "dolor" inside a spanned text with the inline style color:red.
		final SpannedText span = with(new SpannedText(), with(new ItalicText(), new SimpleText("dolor")));
		span.setStyle("color:red");
		// Paragraph content in order: plain, bold, the span, subscript 2 and superscript 3.
		final Paragraph p = with(new Paragraph(), new SimpleText("Lorem "), with(new BoldText(), new SimpleText("ipsum")), span,
				with(new SubScriptText(), new SimpleText("2")), with(new SuperScriptText(), new SimpleText("3")));
		p.setStyle("text-align:center");
		final TextBody body = new TextBody();
		body.getContent().add(p);
		// rich overrides text()'s angle, line skip and background alpha, while plain keeps all of
		// text()'s defaults.
		final Text rich = text("rich", body, blue);
		rich.setAngle(45);
		rich.setLineSkip(1.5);
		rich.setBackgroundAlpha(0.25);
		l.addEntity(rich);
		l.addEntity(text("plain", new SimpleText("plain text"), red));

		d.addLayer(l);
		return d;
	}

	public static Text text(String id, ITextEntity content, RGBAColor color) {
		// Defaults for both text shapes: Arial at 12, centred, line skip 1, background alpha 1,
		// anchored at (250,250).
		final Text t = new Text(id);
		t.setText(content);
		t.setColor(color);
		t.setFont(Font.ARIAL);
		t.setFontSize(12);
		t.setAlignment(Alignment.CENTER_CENTER);
		t.setLineSkip(1);
		t.setBackgroundAlpha(1);
		t.setPoint(new Point(250, 250));
		return t;
	}
}
