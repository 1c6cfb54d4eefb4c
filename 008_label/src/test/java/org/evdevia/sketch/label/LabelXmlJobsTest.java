/*
 * Test that starts every Component found by ServiceLoader on a small service context, then writes
 * a label layout and a plain drawing holding barcodes to XML and reads each back through a schema
 * validator into entities. Each test compares what it read with what it wrote by equals, so the
 * entities' equals methods decide what a round trip must keep. Components start in the constructor
 * and stop after each test. JUnit Jupiter creates a new instance per test method by default, so
 * each test gets freshly started components.
 */
package org.evdevia.sketch.label;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.constraints.ConstraintList;
import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.RGBAColor;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.entities.xml.serializers.ShapeXmlWriter;
import org.evdevia.sketch.label.base.LabelLayout;
import org.evdevia.sketch.label.entities.Barcode1D;
import org.evdevia.sketch.label.entities.BarcodeText;
import org.evdevia.sketch.label.entities.types.Supported1DBarcodes;
import org.evdevia.sketch.label.xml.LabelPageXmlWriter;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.svc.api.Component;
import org.evdevia.svc.api.ComponentManager;
import org.evdevia.svc.api.ConfigurationEngine;
import org.evdevia.svc.api.ServiceContext;
import org.evdevia.svc.api.ServiceProxyFactory;
import org.evdevia.svc.api.ServiceRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Label layouts and barcodes in XML, with the components on the class path (entities and labels)
 * started as the host does.
 */
class LabelXmlJobsTest {
	private final ServiceRegistry registry = new ServiceRegistry();
	private final List<Component> components = new ArrayList<>();
	private final ServiceContext context;
	private final IShapeXmlServiceFactory factory;

	LabelXmlJobsTest() throws Exception {
		// getService below answers only for these three classes and gives an empty Optional for
		// any other.
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of()), ComponentManager.class, new ComponentManager());
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		// ServiceLoader finds the Component implementations listed on the class path. Each is
		// recorded only after it has started, so stop reaches only components that started.
		for (Component c : ServiceLoader.load(Component.class)) {
			c.start(context);
			components.add(c);
		}
		// The proxy is taken after all components have started and registered their services.
		factory = ServiceProxyFactory.getServiceProxy(registry, IShapeXmlServiceFactory.class);
	}

	@AfterEach
	void stop() throws Exception {
		// Stops the started components in the order they were started.
		for (Component c : components)
			c.stop(context);
	}

	private AbstrIdEntity read(byte[] xml) throws Exception {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = factory.newContentHandler();
		final ValidatorHandler validator = factory.newValidatorHandler();
		// The chain runs from reader to validator to handler, so the handler builds entities from
		// the events the schema validator passes on. The parsed entity is read only after parse
		// returns.
		validator.setContentHandler(handler);
		reader.setContentHandler(validator);
		reader.parse(new InputSource(new ByteArrayInputStream(xml)));
		return handler.getParsedEntity();
	}

	/**
	 * A String becomes a SimpleText with maximum width 40. Anything else must be a TextBody and
	 * leaves the maximum width null, as for the rich body in fill.
	 */
	private static BarcodeText text(String id, Object text) {
		final BarcodeText t = new BarcodeText(id);
		t.setFont(Font.ARIAL);
		t.setFontSize(8);
		t.setTextAlignment(Alignment.CENTER_CENTER);
		t.setTextMargin(1.5);
		if (text instanceof String s) {
			t.setText(new SimpleText(s));
			t.setMaxTextWidth(40.);
		} else
			t.setText((TextBody) text);
		return t;
	}

	/**
	 * Fills the drawing with one barcode per supported type, the second one constrained and on a
	 * background, each but the last with a text, and a barcode text of its own.
	 */
	private static <D extends Drawing> D fill(D d) {
		// The same black and white instances are put in the palette and set on the barcodes.
		final RGBAColor black = RGBAColor.fromCss("#000000");
		final RGBAColor white = RGBAColor.fromCss("#ffffff");
		d.setColors(new ColorPalette());
		d.getColors().add(black);
		d.getColors().add(white);
		d.setFills(new FillStylePalette());
		d.setStrokes(new StrokeStylePalette());
		final PositionConstraint pc = new PositionConstraint();
		pc.setId("pc");
		pc.setY(5.);
		d.setConstraints(new ConstraintList());
		d.getConstraints().add(pc);
		// This one reference to pc is shared by the second barcode and the free text.
		final PositionConstraintRef pcr = new PositionConstraintRef();
		pcr.setConstraint(pc);

		final Layer l = new Layer("l");
		final TextBody body = new TextBody();
		final Paragraph p = new Paragraph();
		final BoldText b = new BoldText();
		b.getContent().add(new SimpleText("No. "));
		p.getContent().add(b);
		p.getContent().add(new SimpleText("4711"));
		body.getContent().add(p);
		int i = 0;
		// Corners run from (10, 10 + 30i) to (90, 30 + 30i); for i = 1 that is (10,40) to (90,60).
		// Only that barcode has a true third payload bit.
		for (Supported1DBarcodes type : Supported1DBarcodes.values()) {
			final Barcode1D bc = new Barcode1D("b" + type);
			bc.setType(type);
			bc.setColor(black);
			bc.setP1(new Point(10, 10 + 30 * i));
			bc.setP2(new Point(90, 30 + 30 * i));
			bc.setPayload(new boolean[] { true, false, i == 1, true, true, false });
			if (i == 1) {
				bc.setBackgroundColor(white);
				bc.setDrawQuietZone(true);
				bc.setConstraintRefs(new ArrayList<AbstrConstraintRef>(List.of(pcr)));
			}
			// For i = 0 the text is the plain 4711 with a width limit; for i = 1 it is the rich
			// body, bold No. followed by 4711. Later types get no text.
			if (i < 2)
				bc.setText(text("t" + type, i == 0 ? "4711" : body));
			l.addEntity(bc);
			i++;
		}
		final BarcodeText own = text("own", "free text");
		own.setConstraintRefs(new ArrayList<AbstrConstraintRef>(List.of(pcr)));
		l.addEntity(own);
		d.addLayer(l);
		final Page page = new Page("p");
		page.getLayerIds().add("l");
		// The page names layer l only by id, the same id the layer was created with.
		d.setPages(new ArrayList<Page>(List.of(page)));
		return d;
	}

	@Test
	void writesLabelLayoutThatValidatesAndReadsBackEqual() throws Exception {
		final LabelLayout layout = fill(new LabelLayout("labels"));
		layout.setWidth(210.);
		layout.setHeight(297.);
		layout.setColumns(2);
		layout.setRows(3);
		layout.setTopMargin(10);
		layout.setLeftMargin(5);
		layout.setLabelWidth(100);
		layout.setLabelHeight(90);
		layout.setVerticalMargin(2.5);

		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final LabelPageXmlWriter w = new LabelPageXmlWriter(factory.newXMLStreamWriter(out));
		// The extender adds the visitor extensions registered for ShapeXmlWriter, such as the
		// label writer provider, to this writer's shape writer before anything is written.
		ServiceProxyFactory.getServiceProxy(registry, IShapeVisitorExtender.class).extendBaseVisitor(w.getShapeWriter(),
				ShapeXmlWriter.class);
		w.startDocument();
		w.serializeLabelLayout(layout);
		w.endDocument();
		// The writer is closed before the bytes are taken, so the XML is complete when it is
		// parsed.
		w.closeWriter();
		assertEquals(layout, read(out.toByteArray()));
	}

	@Test
	void writesBarcodesInADrawingsLayerAndReadsThemBack() throws Exception {
		final Drawing d = fill(new Drawing("d"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Here the writer comes straight from the factory, with no explicit extension step.
		final EntitiesXmlWriter w = factory.newEntitiesXmlWriter(out);
		w.startDocument();
		w.serializeDrawing(d);
		w.endDocument();
		w.closeWriter();
		assertEquals(d, read(out.toByteArray()));
	}
}
