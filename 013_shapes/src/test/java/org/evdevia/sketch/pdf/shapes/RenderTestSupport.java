/*
 * Starts every Component found by ServiceLoader against one shared ServiceRegistry, through a
 * ServiceContext backed by a fixed map, and hands out proxies for the services they register;
 * close stops the same components. Settings are supplied under the key
 * org.evdevia.sketch.pdf.entities: a Ghostscript path and 404 as an acceptable HTTP error. The
 * static builders create styles, shapes, layers, pages and drawings in code. drawing() leaves the
 * page list empty for callers to fill, and allShapes combines the builders into a two-page
 * drawing.
 */
package org.evdevia.sketch.pdf.shapes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.geom.Box;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.FillAlgorithm;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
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
 * Starts every component on the class path as the host does, with the host's settings for the
 * rendering PID, and builds test drawings in code.
 */
public class RenderTestSupport implements AutoCloseable {
	/**
	 * Components register their services here while starting; service() builds its proxies over
	 * this registry.
	 */
	public final ServiceRegistry registry = new ServiceRegistry();
	private final ServiceContext context;
	/**
	 * Holds each component after its start returns, in start order, so close stops exactly these.
	 */
	private final List<Component> started = new ArrayList<>();

	public RenderTestSupport() throws Exception {
		final Map<String, Object> settings = Map.of("ghostscriptPath", "/usr/bin/gs", "acceptableHttpErrors", List.of(404));
		// Only these three classes resolve; any other class gives null from the map, which
		// getService turns into an empty Optional.
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of("org.evdevia.sketch.pdf.entities", settings)), ComponentManager.class, new ComponentManager());
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				// cast throws if a map value is not of the requested class.
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		// Each Component listed for ServiceLoader on the class path is started with the same
		// context, in the order it is found.
		for (Component c : ServiceLoader.load(Component.class)) {
			c.start(context);
			started.add(c);
		}
	}

	public <T> T service(Class<T> iface) {
		return ServiceProxyFactory.getServiceProxy(registry, iface);
	}

	@Override
	public void close() throws Exception {
		// Components are stopped in start order, not in reverse.
		for (Component c : started)
			c.stop(context);
	}

	public static RGBAColor color(String css) {
		return RGBAColor.fromCss(css);
	}

	public static StrokeStyle stroke(String css, double thickness, LineDashStyle dash) {
		// The id joins the arguments so that equal arguments give equal ids; "#000000" with
		// thickness 1 starts it as s#0000001.0.
		final StrokeStyle s = new StrokeStyle("s" + css + thickness + dash);
		s.setColor(color(css));
		s.setThickness(thickness);
		// The miter limit, dash length, cap and join are fixed; only colour, thickness and dash
		// style vary.
		s.setMiterLimit(4);
		s.setDashLength(2);
		s.setCapStyle(LineCapStyle.ROUND);
		s.setDashStyle(dash);
		s.setJoinStyle(LineJoinStyle.MITER);
		return s;
	}

	public static FillStyle fill(String css, FillAlgorithm algorithm) {
		// The id is built from colour and algorithm, just as in stroke.
		final FillStyle f = new FillStyle("f" + css + algorithm);
		f.setColor(color(css));
		f.setFillAlgorithm(algorithm);
		return f;
	}

	/**
	 * Passing null leaves that style unset, as for the unfilled line and curve and the unstroked
	 * clipped rectangle.
	 */
	private static <T extends AbstrVisibleShape> T styled(T shape, StrokeStyle stroke, FillStyle fill) {
		shape.setStrokeStyle(stroke);
		shape.setFillStyle(fill);
		return shape;
	}

	@SafeVarargs
	public static <E extends AbstrTextEntity<C>, C extends ITextEntity> E rich(E entity, C... content) {
		entity.setContent(new ArrayList<>(List.of(content)));
		return entity;
	}

	/**
	 * The text is anchored bottom-left at (x, y), in black, with a line skip of 1.2.
	 */
	public static Text text(String id, double x, double y, Font font, double size, ITextEntity content) {
		final Text t = new Text(id);
		t.setPoint(new Point(x, y));
		t.setFont(font);
		t.setFontSize(size);
		t.setLineSkip(1.2);
		t.setColor(color("#000000"));
		t.setAlignment(Alignment.BOTTOM_LEFT);
		t.setText(content);
		return t;
	}

	/**
	 * p1 is (x, y) and p2 is (x + w, y + h); for example, 10, 25, 50, 50 spans x 10 to 60 and y 25
	 * to 75.
	 */
	public static Image image(String id, double x, double y, double w, double h, String url, String mimeType) {
		final Image i = new Image(id);
		i.setP1(new Point(x, y));
		i.setP2(new Point(x + w, y + h));
		i.setUrl(url);
		i.setMimeType(mimeType);
		i.setAlpha(1);
		return i;
	}

	public static Layer layer(String id, AbstrShape... shapes) {
		final Layer l = new Layer(id);
		for (AbstrShape s : shapes)
			l.addEntity(s);
		return l;
	}

	/**
	 * The first id becomes the default layer; with no ids at all, layerIds[0] throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static Page page(String id, String... layerIds) {
		final Page p = new Page(id);
		p.setDefaultLayerId(layerIds[0]);
		p.getLayerIds().addAll(List.of(layerIds));
		return p;
	}

	/**
	 * The drawing id is always "d"; pages start as a new empty list that callers add to.
	 */
	public static Drawing drawing(double width, double height, Layer... layers) {
		final Drawing d = new Drawing("d");
		d.setWidth(width);
		d.setHeight(height);
		for (Layer l : layers)
			d.addLayer(l);
		d.setPages(new ArrayList<Page>());
		return d;
	}

	/**
	 * Every shape kind on layer "shapes" (a group moved up by 100 holds some of them under a clip
	 * box), rich text in the fonts of each family with text outside WinAnsi on layer "text".
	 */
	public static Drawing allShapes() {
		final StrokeStyle black = stroke("#000000", 1, LineDashStyle.SOLID);
		final StrokeStyle dashed = stroke("#0000ff", 2, LineDashStyle.DASHED);
		final FillStyle red = fill("#ff0000", FillAlgorithm.EVEN_ODD);
		final FillStyle green = fill("#00ff00", FillAlgorithm.NON_ZERO_WINDING);

		final Line line = styled(new Line("line"), dashed, null);
		line.setP1(new Point(10, 10));
		line.setP2(new Point(90, 40));
		final Rectangle rect = styled(new Rectangle("rect"), black, red);
		rect.setP1(new Point(100, 10));
		rect.setP2(new Point(140, 40));
		final Ellipse ellipse = styled(new Ellipse("ellipse"), black, green);
		ellipse.setCenter(new Point(170, 25));
		ellipse.setMxx(20);
		ellipse.setMyy(12);
		// A star drawn as one closed subpath: even-odd leaves its centre empty.
		final Polyline star = styled(new Polyline("star"), black, red);
		final double[][] pts = { { 10, 60 }, { 50, 60 }, { 18, 85 }, { 30, 50 }, { 42, 85 } };
		for (int i = 0; i < pts.length; i++)
			star.getPoints().add(new PolyPoint(new Point(pts[i][0], pts[i][1]), i == pts.length - 1 ? PolyPointType.CLOSE : PolyPointType.MID));
		final Polyline curve = styled(new Polyline("curve"), dashed, null);
		curve.getPoints().add(new PolyPoint(new Point(60, 50), PolyPointType.MID));
		curve.getPoints().add(new PolyPoint(new Point(70, 90), PolyPointType.CONTROL));
		curve.getPoints().add(new PolyPoint(new Point(90, 10), PolyPointType.CONTROL));
		curve.getPoints().add(new PolyPoint(new Point(100, 60), PolyPointType.END));
		final StyledPoint point = styled(new StyledPoint("point"), black, green);
		point.setPoint(new Point(120, 70));
		point.setStyle(PointSymbol.FILLED_STAR);
		point.setSymbolSize(12);
		final Arc arc = styled(new Arc("arc"), black, green);
		arc.setP1(new Point(140, 60));
		arc.setP2(new Point(160, 80));
		arc.setP3(new Point(180, 60));
		final Group group = new Group("group");
		// Mxx and Myy of 1 keep the scale unchanged, so the group's shapes are only shifted by dy
		// 100.
		final TransformationMatrix up = new TransformationMatrix();
		up.setMxx(1);
		up.setMyy(1);
		up.setDy(100);
		group.setTransformationMatrix(up);
		// Clips the whole group, the nested inner group included, to x 0–280 and y 0–90 in group
		// coordinates.
		group.setClipBox(new Box(0, 0, 280, 90));
		double y = 10;
		// One arrow per ArrowStyle value, 12 units apart starting at y 10, so the number of rows
		// follows the size of the enum.
		for (ArrowStyle style : ArrowStyle.values()) {
			final Arrow arrow = styled(new Arrow("arrow-" + style), black, green);
			// Only the end point carries the style under test; the start always has NONE.
			arrow.setP1(arrowPoint(10, y, ArrowStyle.NONE));
			arrow.setP2(arrowPoint(90, y, style));
			group.getShapes().add(arrow);
			y += 12;
		}
		// The line, rectangle and ellipse are moved into the group, so they are shifted and
		// clipped with it.
		group.getShapes().add(line);
		group.getShapes().add(rect);
		group.getShapes().add(ellipse);
		// A group clipped inside the clipped group: its rectangle shows only where both boxes
		// overlap, from x 240 to 280.
		final Group inner = new Group("inner");
		inner.setClipBox(new Box(240, 5, 320, 30));
		// A fill-only rectangle covering exactly the inner clip box.
		final Rectangle clipped = styled(new Rectangle("clipped"), null, red);
		clipped.setP1(new Point(240, 5));
		clipped.setP2(new Point(320, 30));
		inner.getShapes().add(clipped);
		group.getShapes().add(inner);

		// The paragraphs choose their fonts through CSS strings; the third has a null style and
		// sets Courier New on a bold span. Spaces inside the runs make the paragraphs read "Arial
		// bold italic H2O Łódź ≥ ∑".
		final ITextEntity rich = rich(new TextBody(), rich(paragraph("font-family: Arial; text-align: left"), new SimpleText("Arial "),
				rich(new BoldText(), new SimpleText("bold ")), rich(new ItalicText(), new SimpleText("italic ")),
				new SimpleText("H"), rich(new SubScriptText(), new SimpleText("2")), new SimpleText("O Łódź ≥ ∑")),
				rich(paragraph("font-family: Times New Roman"), new SimpleText("Times New Roman Dvořák")),
				rich(paragraph(null), rich(span("font-family: Courier New; font-weight: bold"), new SimpleText("Courier New Ǆ"))),
				rich(paragraph("font-family: Verdana; text-decoration: underline"), new SimpleText("Verdana Œuvre")));
		// The text layer sits on both pages, and PdfJobTest expects the placeholders to read page
		// 1 of 2 and page 2 of 2, and the times line to end with nothing after Ť.
		final Layer text = layer("text", text("rich", 200, 140, Font.HELVETICA, 10, rich),
				text("helvetica", 200, 90, Font.HELVETICA, 10, new SimpleText("Helvetica Łódź page ${PageNumber} of ${NumberOfPages}")),
				text("narrow", 200, 78, Font.HELVETICA_NARROW, 10, new SimpleText("Helvetica Narrow Łódź č")),
				text("times", 200, 66, Font.TIMES_ROMAN, 10, new SimpleText("Times Ť ${TableLineNumber}")),
				text("courier", 200, 54, Font.COURIER_OBLIQUE, 10, new SimpleText("Courier ő")));
		// The blank layer has no entities, so page 2 shows only the text.
		final Drawing d = drawing(400, 200, layer("shapes", group, star, curve, point, arc), text, layer("blank"));
		// The first id listed becomes each page's default layer: shapes here, blank on p2.
		d.getPages().add(page("p1", "shapes", "text"));
		d.getPages().add(page("p2", "blank", "text"));
		return d;
	}

	private static ArrowPoint arrowPoint(double x, double y, ArrowStyle style) {
		final ArrowPoint p = new ArrowPoint();
		p.setPoint(new Point(x, y));
		p.setStyle(style);
		// Every arrow head gets size 6.
		p.setSize(6);
		return p;
	}

	private static Paragraph paragraph(String style) {
		final Paragraph p = new Paragraph();
		p.setStyle(style);
		return p;
	}

	private static SpannedText span(String style) {
		final SpannedText s = new SpannedText();
		s.setStyle(style);
		return s;
	}
}
