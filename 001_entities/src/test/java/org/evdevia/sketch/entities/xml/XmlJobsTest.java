/*
 * Tests reading entities from XML and writing them back, using the XML service factory that
 * EntitiesTestSupport provides. When validating, read places the factory's ValidatorHandler
 * between the SAX reader and the entities content handler, so a document that breaks the schema
 * fails with a SAXParseException. write drives EntitiesXmlWriter through a fixed sequence: start
 * the document, serialize the one entity, end the document, close the writer. The round-trip test
 * feeds those bytes back through the validating read and compares the result with the source by
 * equals.
 */
package org.evdevia.sketch.entities.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.EntitiesTestSupport;
import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.containers.Group;
import org.evdevia.sketch.entities.containers.Layer;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

class XmlJobsTest {
	/**
	 * Namespace declarations pasted into each root start tag: ent is the entities namespace the
	 * handler expects, and xsi lets an element name its concrete type through xsi:type.
	 */
	private static final String NS = "xmlns:ent=\"http://www.evdevia.org/sketch/entities/1v0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"";

	private final EntitiesTestSupport support;
	private final IShapeXmlServiceFactory factory;

	/**
	 * JUnit Jupiter creates a new test instance per test method by default, so each test gets its
	 * own support and factory, which stop then shuts down.
	 */
	XmlJobsTest() throws Exception {
		support = new EntitiesTestSupport();
		factory = support.service(IShapeXmlServiceFactory.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	private AbstrIdEntity read(byte[] xml, boolean validate) throws Exception {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser report each element's namespace URI, which the
		// schema validator and the namespace check of the handler work from.
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = factory.newContentHandler();
		if (validate) {
			final ValidatorHandler validator = factory.newValidatorHandler();
			// The validator receives the events first and forwards them to the handler, so a
			// schema error aborts the parse before the entity is complete.
			validator.setContentHandler(handler);
			reader.setContentHandler(validator);
		} else
			reader.setContentHandler(handler);
		reader.parse(new InputSource(new ByteArrayInputStream(xml)));
		// The root entity the handler built; callers cast it to the root type they sent.
		return handler.getParsedEntity();
	}

	private AbstrIdEntity read(String xml) throws Exception {
		// Strings are encoded as UTF-8 and always validated.
		return read(xml.getBytes(StandardCharsets.UTF_8), true);
	}

	@Test
	void readsAndValidatesDrawingAndLayer() throws Exception {
		// One drawing that touches each list at least once: colour and fill palettes, a
		// constraint, an external layer, a layer holding a group, and a page that refers to that
		// layer.
		final Drawing d = (Drawing) read("<ent:drawing " + NS + " id=\"d\" width=\"100\" locale=\"de-CH\" timezone=\"UTC\">"
				+ "<ent:color-palette><ent:color xsi:type=\"ent:colorType\" id=\"c\" r=\"1\" g=\"0\" b=\"0\" a=\"1\"/></ent:color-palette>"
				+ "<ent:fill-style-palette><ent:fill-style xsi:type=\"ent:fillStyleType\" id=\"f\" color=\"c\" algorithm=\"even-odd\"/></ent:fill-style-palette>"
				+ "<ent:constraint-list><ent:constraint xsi:type=\"ent:rangeConstraintType\" id=\"rc\" min=\"1\" max=\"2\" precision=\"3\"/></ent:constraint-list>"
				+ "<ent:external-layer id=\"x\"/>"
				+ "<ent:layer id=\"l\" visible=\"false\"><ent:shape-list><ent:entity xsi:type=\"ent:groupType\" id=\"g\">"
				+ "<ent:transformation-matrix mxx=\"1\" myx=\"0\" mxy=\"0\" myy=\"1\" dx=\"2\" dy=\"3\"/><ent:shape-list/><ent:box x1=\"0\" y1=\"0\" x2=\"4\" y2=\"5\"/>"
				+ "</ent:entity></ent:shape-list></ent:layer>"
				+ "<ent:page-list><ent:page id=\"p\" default-layer=\"l\"><ent:layer-ref id=\"l\"/></ent:page></ent:page-list></ent:drawing>");
		assertEquals(100., d.getWidth());
		assertEquals(Locale.forLanguageTag("de-CH"), d.getLocale());
		final FillStyle f = d.getFills().getById("f");
		// assertSame shows the fill style's color="c" is resolved to the very palette object, not
		// to a copy.
		assertSame(d.getColors().getById("c"), f.getColor());
		assertTrue(d.getLayers().containsKey("x"));
		// An external layer is kept as a key with a null value, so containsKey and get tell it
		// apart from an absent id.
		assertNull(d.getLayers().get("x"));
		final Layer l = d.getLayers().get("l");
		assertFalse(l.isVisible());
		final Group g = (Group) l.getEntities().getById("g");
		assertEquals(2., g.getTransformationMatrix().getDx());
		assertEquals(5., g.getClipBox().getY2());
		assertEquals(3, ((RangeConstraint) d.getConstraints().getById("rc")).getPrecision());
		assertEquals(List.of("l"), d.getPages().get(0).getLayerIds());

		// A layer can be the document root as well; without a visible attribute it reads as
		// visible.
		final Layer single = (Layer) read("<ent:layer " + NS + " id=\"l\" label=\"L\"><ent:shape-list/></ent:layer>");
		assertEquals("L", single.getLabel());
		assertTrue(single.isVisible());
	}

	@Test
	void rejectsDocumentsThatBreakTheSchemaOrNamespace() throws Exception {
		// A range constraint without precision fails schema validation, and the message names the
		// missing attribute.
		final SAXParseException e = assertThrows(SAXParseException.class, () -> read("<ent:drawing " + NS + " id=\"d\">"
				+ "<ent:constraint-list><ent:constraint xsi:type=\"ent:rangeConstraintType\" id=\"rc\"/></ent:constraint-list></ent:drawing>"));
		assertTrue(e.getMessage().contains("precision"), e.getMessage());
		// An entity without xsi:type, and an element the layer does not allow, are both schema
		// errors.
		assertThrows(SAXParseException.class, () -> read("<ent:layer " + NS + " id=\"l\"><ent:shape-list><ent:entity id=\"s\"/></ent:shape-list></ent:layer>"));
		assertThrows(SAXParseException.class, () -> read("<ent:layer " + NS + " id=\"l\"><ent:circle/></ent:layer>"));
		// Without validation the handler still refuses a root in a foreign namespace.
		assertThrows(org.xml.sax.SAXException.class, () -> read("<layer xmlns=\"urn:other\" id=\"l\"/>".getBytes(StandardCharsets.UTF_8), false));
	}

	private byte[] write(Object entity) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final EntitiesXmlWriter w = factory.newEntitiesXmlWriter(out);
		w.startDocument();
		// Anything other than a Drawing is cast to Layer, so another type ends in a
		// ClassCastException.
		if (entity instanceof Drawing)
			w.serializeDrawing((Drawing) entity);
		else
			w.serializeLayer((Layer) entity);
		w.endDocument();
		w.closeWriter();
		// The bytes are taken only after closeWriter, once the writer is finished with the stream.
		return out.toByteArray();
	}

	@Test
	void writesDrawingAndLayerThatValidateAndReadBackEqual() throws Exception {
		final Drawing d = EntitiesTestSupport.drawing();
		assertEquals(d, read(write(d), true));
		final Layer l = d.getLayers().get("l1");
		// The layer is given the drawing's constraint list before it is written on its own, and
		// the read-back result is compared with this changed layer.
		l.setConstraints(d.getConstraints());
		assertEquals(l, read(write(l), true));
	}
}
