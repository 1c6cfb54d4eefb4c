/*
 * Checks that scientific shapes pass through the XML and JSON services extended by the registered
 * extensions. XML is written with the entities writer and read back through a schema validator,
 * and must give an equal drawing. A document that breaks the schema must be rejected. Both JSON
 * styles must round-trip, and the old style must use the key names checked here. Services are
 * looked up after the support starts with an empty configuration, and the support is stopped after
 * each test.
 */
package org.evdevia.sketch.scientific.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.validation.ValidatorHandler;

import org.evdevia.sketch.entities.containers.Drawing;
import org.evdevia.sketch.entities.service.IJSONShapeSerialisationHandlerFactory;
import org.evdevia.sketch.entities.service.IShapeXmlServiceFactory;
import org.evdevia.sketch.entities.xml.EntitiesContentHandler;
import org.evdevia.sketch.entities.xml.serializers.EntitiesXmlWriter;
import org.evdevia.sketch.scientific.ScientificTestSupport;
import org.evdevia.sketch.scientific.entities.DataSet;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.entities.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Scientific shapes through the XML and JSON services that the registered extensions extend.
 */
class FormatJobsTest {
	private final ScientificTestSupport support;
	private final IShapeXmlServiceFactory xml;
	private final IJSONShapeSerialisationHandlerFactory json;

	FormatJobsTest() throws Exception {
		support = new ScientificTestSupport(Map.of());
		xml = support.service(IShapeXmlServiceFactory.class);
		json = support.service(IJSONShapeSerialisationHandlerFactory.class);
	}

	@AfterEach
	void stop() throws Exception {
		support.stop();
	}

	private byte[] write(Drawing d) throws Exception {
		// The output is held in memory, so the written document can be fed straight back to the
		// reader.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final EntitiesXmlWriter w = xml.newEntitiesXmlWriter(out);
		// The writer calls must run in this order. The bytes are taken only after the writer is
		// closed, so that all output has reached the stream.
		w.startDocument();
		w.serializeDrawing(d);
		w.endDocument();
		w.closeWriter();
		return out.toByteArray();
	}

	private Drawing read(byte[] doc) throws Exception {
		final SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness is needed for the validator to match elements to the schema.
		spf.setNamespaceAware(true);
		final XMLReader reader = spf.newSAXParser().getXMLReader();
		final EntitiesContentHandler handler = xml.newContentHandler();
		final ValidatorHandler validator = xml.newValidatorHandler();
		validator.setContentHandler(handler);
		// Events go from the parser to the validator and on to the content handler. A schema
		// violation therefore surfaces as a SAXParseException from parse.
		reader.setContentHandler(validator);
		reader.parse(new InputSource(new ByteArrayInputStream(doc)));
		return (Drawing) handler.getParsedEntity();
	}

	@Test
	void writesValidXmlThatReadsBackEqual() throws Exception {
		final Drawing d = ScientificTestSupport.drawing();
		final Drawing back = read(write(d));
		// Equality covers the whole drawing, including the scientific shapes.
		assertEquals(d, back);
		// Styles and constraints resolve to the drawing's palette and constraint list.
		final Graph g = (Graph) back.getLayers().get("l").getEntities().getById("time-graph");
		// Identity, not mere equality: the reader links the data set to the stroke in the read
		// drawing's palette rather than to a separate copy.
		assertSame(back.getStrokes().getById("red-line"), g.getDataSets().get(0).getLineStyle());
		assertSame(back.getConstraints().getById("pc"), g.getConstraintRefs().get(0).getConstraint());
	}

	@Test
	void rejectsXmlThatBreaksTheSchema() throws Exception {
		final String doc = new String(write(ScientificTestSupport.drawing()), "UTF-8");
		// a time key cell without precision
		final SAXParseException e = assertThrows(SAXParseException.class,
				() -> read(doc.replaceFirst(" precision=\"3\"", "").getBytes("UTF-8")));
		// The message is passed as the failure text, so a mismatch shows what the validator
		// actually reported.
		assertTrue(e.getMessage().contains("precision"), e.getMessage());
	}

	@Test
	void jsonRoundTripsInBothStyles() throws Exception {
		final Drawing d = ScientificTestSupport.drawing();
		// Each direction uses a newly created handler of the same style.
		assertEquals(d, json.newJSONShapeSerialisationHandler().toDrawing(json.newJSONShapeSerialisationHandler().toJSON(d)));
		assertEquals(d, json.newNewStyleJSONShapeSerialisationHandler()
				.toDrawing(json.newNewStyleJSONShapeSerialisationHandler().toJSON(d)));
	}

	/**
	 * The old style is the browser client's: its table, graph and data set property names.
	 */
	@Test
	void writesTheClientsKeys() throws Exception {
		// The shapes sit under layers[0].shapes.shapes in the old-style tree.
		final JsonArray shapes = JsonParser.parseString(json.newJSONShapeSerialisationHandler().toJSON(ScientificTestSupport.drawing()))
				.getAsJsonObject().getAsJsonArray("layers").get(0).getAsJsonObject().getAsJsonObject("shapes").getAsJsonArray("shapes");
		final JsonObject table = find(shapes, "table");
		assertEquals(Table.class.getName(), table.get("shapeType").getAsString());
		assertEquals("down", table.get("foldoutDirection").getAsString());
		assertEquals(40., table.getAsJsonArray("colWidths").get(0).getAsDouble());
		// Five border rows are expected for the table.
		assertEquals(5, table.getAsJsonArray("cellBorders").size());
		assertEquals("org.evdevia.sketch.scientific.entities.TimeKeyTableCell",
				table.getAsJsonArray("cells").get(1).getAsJsonObject().get("shapeType").getAsString());
		final JsonObject graph = find(shapes, "time-graph");
		assertEquals(210., graph.getAsJsonObject("p3").get("x").getAsDouble());
		final JsonObject a = graph.getAsJsonArray("datasets").get(0).getAsJsonObject();
		assertEquals(DataSet.class.getName(), a.get("shapeType").getAsString());
		assertEquals("red-line", a.get("lineStyle").getAsString());
		assertEquals("Europe/Zurich", a.get("timezone").getAsString());
		assertEquals("both", a.get("prevNext").getAsString());
		assertEquals(1, a.getAsJsonArray("targetOrdinates").get(1).getAsInt());
		// The abscissa's grid is nested as an object whose id is checked.
		assertEquals("time-grid", graph.getAsJsonObject("abscissa").getAsJsonObject("grid").get("id").getAsString());
	}

	private static JsonObject find(JsonArray shapes, String id) {
		for (JsonElement e : shapes) {
			if (id.equals(e.getAsJsonObject().get("id").getAsString()))
				return e.getAsJsonObject();
		}
		// Thrown when no element carries the id, naming that id so a failing test shows which
		// shape was missing.
		throw new AssertionError(id);
	}
}
