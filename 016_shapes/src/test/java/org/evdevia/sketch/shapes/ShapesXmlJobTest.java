/*
 * Checks that the sample drawing survives a trip through XML. The writer from the registered
 * factory writes it. A namespace-aware SAX reader then feeds the text through the factory's
 * validator into its content handler, and the parsed drawing and a clone must both equal the
 * original.
 */
package org.evdevia.sketch.shapes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.shapes.entities.Line;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

class ShapesXmlJobTest {
	private final ShapesTestSupport support;
	private final IShapeXmlServiceFactory factory;

	ShapesXmlJobTest() throws Exception {
		support = new ShapesTestSupport();
		factory = support.service(IShapeXmlServiceFactory.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	/**
	 * Writes the drawing through the registered factory and reads it back, validating the XML.
	 */
	static Drawing roundTrip(IShapeXmlServiceFactory factory, Drawing d) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final EntitiesXmlWriter w = factory.newEntitiesXmlWriter(out);
		w.startDocument();
		w.serializeDrawing(d);
		w.endDocument();
		// The writer is closed before toByteArray, so the bytes hold the finished document.
		w.closeWriter();

		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// The handlers match children by local name, so the parser has to be namespace aware to
		// supply it.
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = factory.newContentHandler();
		final ValidatorHandler validator = factory.newValidatorHandler();
		// The validator sits between the reader and the handler, so the handler sees only events
		// that have passed through validation.
		validator.setContentHandler(handler);
		reader.setContentHandler(validator);
		reader.parse(new InputSource(new ByteArrayInputStream(out.toByteArray())));
		return (Drawing) handler.getParsedEntity();
	}

	@Test
	void writesEachShapeKindThatValidatesAndReadsBackEqual() throws Exception {
		final Drawing d = ShapesTestSupport.drawing();
		// roundTrip is static and takes its factory as a parameter, so it depends on no instance
		// state.
		final Drawing read = roundTrip(factory, d);
		assertEquals(d, read);
		// Line compares by id and styles only.
		assertEquals(((Line) d.getLayers().get("l").getEntities().getById("line")).getP2(),
				((Line) read.getLayers().get("l").getEntities().getById("line")).getP2());
		// A clone must compare equal to the original as well.
		assertEquals(d, d.clone());
	}
}
