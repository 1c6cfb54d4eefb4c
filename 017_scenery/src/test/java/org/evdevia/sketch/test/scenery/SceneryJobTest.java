/*
 * Sends each scenery drawing through validated XML and through both JSON styles, and checks that
 * each comes back equal. The constructor starts the components found by ServiceLoader with a
 * context holding the registry, the configuration and the component manager, in the same way as
 * the shapes test support; stop stops them after each test. The default scenery first gets its
 * palettes from a palette extractor. Every drawing then has its partial palettes completed so that
 * it matches what the XML reader yields.
 */
package org.evdevia.sketch.test.scenery;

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

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.json.JSONShapeSerialisationHandler;
import org.evdevia.sketch.entities.palette.ColorPalette;
import org.evdevia.sketch.entities.palette.FillStylePalette;
import org.evdevia.sketch.entities.palette.PaletteExtractor;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.service.IShapeVisitorExtender;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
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
 * Each scenery goes through XML (validated) and JSON, old and new style, with the components on
 * the class path started as the host does.
 */
class SceneryJobTest {
	private final ServiceRegistry registry = new ServiceRegistry();
	private final List<Component> components = new ArrayList<>();
	private final ServiceContext context;

	SceneryJobTest() throws Exception {
		// The configuration holds an empty section under org.evdevia.sketch.scientific; classes
		// missing from the map give an empty Optional.
		final Map<Class<?>, Object> services = Map.of(ServiceRegistry.class, registry, ConfigurationEngine.class,
				new ConfigurationEngine(Map.of("org.evdevia.sketch.scientific", Map.of())), ComponentManager.class, new ComponentManager());
		context = new ServiceContext() {
			@Override
			public <T> Optional<T> getService(Class<T> serviceClass) {
				return Optional.ofNullable(serviceClass.cast(services.get(serviceClass)));
			}
		};
		// Each component is listed only after its start returns, so stop covers only the started
		// ones.
		for (Component c : ServiceLoader.load(Component.class)) {
			c.start(context);
			components.add(c);
		}
	}

	@AfterEach
	void stop() throws Exception {
		// Stops the components in start order, using the same context.
		for (Component c : components)
			c.stop(context);
	}

	private <T> T service(Class<T> iface) {
		return ServiceProxyFactory.getServiceProxy(registry, iface);
	}

	/**
	 * Writes the whole drawing and closes the writer, then parses the bytes through the validator
	 * into the content handler and returns the parsed root as a Drawing.
	 */
	private Drawing xmlRoundTrip(Drawing d) throws Exception {
		final IShapeXmlServiceFactory factory = service(IShapeXmlServiceFactory.class);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final EntitiesXmlWriter w = factory.newEntitiesXmlWriter(out);
		w.startDocument();
		w.serializeDrawing(d);
		w.endDocument();
		w.closeWriter();
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = factory.newContentHandler();
		final ValidatorHandler validator = factory.newValidatorHandler();
		validator.setContentHandler(handler);
		reader.setContentHandler(validator);
		reader.parse(new InputSource(new ByteArrayInputStream(out.toByteArray())));
		return (Drawing) handler.getParsedEntity();
	}

	/**
	 * Once a container has one palette, the XML writer writes all three, an absent one empty, and
	 * the reader gives it an empty palette.
	 */
	private static Drawing completePalettes(Drawing d) {
		// All the layers come first, then the drawing itself; each one is a palette container.
		final List<AbstrPaletteContainer> containers = new ArrayList<AbstrPaletteContainer>(d.getLayers().values());
		containers.add(d);
		for (AbstrPaletteContainer c : containers) {
			// A container with no palette at all is left unchanged.
			if (c.getColors() == null && c.getFills() == null && c.getStrokes() == null)
				continue;
			// Example: a layer with only colours gets an empty fill palette and an empty stroke
			// palette.
			if (c.getColors() == null)
				c.setColors(new ColorPalette());
			if (c.getFills() == null)
				c.setFills(new FillStylePalette());
			if (c.getStrokes() == null)
				c.setStrokes(new StrokeStylePalette());
		}
		return d;
	}

	@Test
	void eachSceneryWritesAndReadsBackEqual() throws Exception {
		// The default scenery ends with empty palettes: the palette extractor fills them from its
		// shapes before it is written.
		final Drawing def = DefaultSceneryFactory.getScenery();
		// The extender adds the shape kinds' parts before the extractor visits anything.
		final PaletteExtractor pe = new PaletteExtractor(false);
		service(IShapeVisitorExtender.class).extendBaseVisitor(pe, PaletteExtractor.class);
		// One extractor gathers from every layer, so the drawing gets a single set of palettes for
		// all the shapes.
		for (Layer l : def.getLayers().values())
			l.getEntities().accept(pe);
		def.setColors(pe.getColors());
		def.setFills(pe.getFills());
		def.setStrokes(pe.getStrokes());

		final IJSONShapeSerialisationHandlerFactory json = service(IJSONShapeSerialisationHandlerFactory.class);
		for (Drawing d : List.of(def, SmallSceneryFactory.getScenery(), PaletteSceneryFactory.getScenery(),
				RedliningSceneryFactory.getScenery(), EmptyA4SceneryFactory.getScenery(), EmptyDefaultSceneryFactory.getScenery(),
				TableSceneryFactory.getScenery())) {
			// completePalettes changes d itself, so the expected drawing and the written drawing
			// are the same object.
			completePalettes(d);
			// The scenery id serves as the failure message and names the drawing that differs.
			assertEquals(d, xmlRoundTrip(d), d.getId());
			// Each JSON handler reads back its own output.
			for (JSONShapeSerialisationHandler h : List.of(json.newJSONShapeSerialisationHandler(),
					json.newNewStyleJSONShapeSerialisationHandler()))
				assertEquals(d, h.toDrawing(h.toJSON(d)), d.getId());
		}
	}
}
