/*
 * Checks round trips of the rich text model. XML is parsed with RichtextContentHandler, written
 * back with RichtextXmlWriter, validated against the richtext schema and parsed again; JSON is
 * written and read by JSONSerialisationHandler. Rich and simple text are also read from inside
 * foreign wrapper elements, and the simple text count bound during a visit is checked. with and p
 * build trees by appending to content lists, sample gives the shared two-paragraph body, and the
 * parse methods run a namespace-aware SAX parser. Tree comparison relies on the entities' equals,
 * which checks class, content in order and style.
 */
package org.evdevia.sketch.richtext;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.stream.StreamSource;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.entities.BoldText;
import org.evdevia.sketch.richtext.entities.ItalicText;
import org.evdevia.sketch.richtext.entities.Paragraph;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.SpannedText;
import org.evdevia.sketch.richtext.entities.SubScriptText;
import org.evdevia.sketch.richtext.entities.SuperScriptText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.helpers.RichtextSchemaHelper;
import org.evdevia.sketch.richtext.json.JSONSerialisationHandler;
import org.evdevia.sketch.richtext.visitors.SerialisationVisitorSupport;
import org.evdevia.sketch.richtext.xml.RichtextContentHandler;
import org.evdevia.sketch.richtext.xml.RichtextXmlWriter;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.util.aop.ThreadLocalManager;
import org.evdevia.util.xml.SAXTagHandler;
import org.evdevia.util.xml.SimpleContentHandler;
import org.junit.jupiter.api.Test;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import com.google.gson.JsonParseException;

class RichtextTest {
	/**
	 * The richtext namespace that the XML elements must carry.
	 */
	private static final String NS = "http://www.evdevia.org/sketch/richtext/1v0";
	/**
	 * JSON names each entity by its fully qualified class in shapeType, so the expected strings
	 * are built on this prefix.
	 */
	private static final String PKG = "org.evdevia.sketch.richtext.entities.";

	/**
	 * Appends to the entity's existing list instead of replacing it; the wildcard bound accepts
	 * any entity whose content takes inline entities.
	 */
	private static <T extends AbstrTextEntity<? super IInlineTextEntity>> T with(T e, IInlineTextEntity... content) {
		for (IInlineTextEntity c : content)
			e.getContent().add(c);
		return e;
	}

	private static Paragraph p(String style, IInlineTextEntity... content) {
		Paragraph p = with(new Paragraph(), content);
		p.setStyle(style);
		return p;
	}

	/** Body of the entity types that the browser client knows too. */
	private static TextBody sample() {
		// A bold span around italic "dolor", matching the second paragraph of both the XML and the
		// JSON.
		SpannedText span = with(new SpannedText(), with(new ItalicText(), new SimpleText("dolor")));
		span.setStyle("font-weight:bold");
		TextBody body = new TextBody();
		// The trailing space of "Lorem " is part of the text, as in the XML.
		body.getContent().add(p("text-align:center", new SimpleText("Lorem "), with(new BoldText(), new SimpleText("ipsum"))));
		body.getContent().add(p("color:red", span));
		return body;
	}

	private static void parse(String xml, SimpleContentHandler handler) throws Exception {
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness gives the handlers URIs and local names instead of prefixed names.
		spf.setNamespaceAware(true);
		spf.newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
	}

	private static TextBody parse(String xml) throws Exception {
		RichtextContentHandler handler = new RichtextContentHandler();
		parse(xml, handler);
		return handler.getParsedText();
	}

	@Test
	void xmlIsParsedWrittenValidAndReadBackEqual() throws Exception {
		// The whitespace between body and paragraphs lies outside any p; since the expected tree
		// has no text there, the parser must drop it.
		String xml = "<txt:body xmlns:txt='" + NS + "'>\n <txt:p style='text-align:center'>Lorem <txt:b>ipsum</txt:b>"
				+ "<txt:sub>1</txt:sub></txt:p>\n <txt:p style='color:red'><txt:span style='font-weight:bold'>"
				+ "<txt:i>dolor</txt:i></txt:span><txt:sup>2</txt:sup></txt:p>\n</txt:body>";
		// sample() lacks the sub and sup, so they are appended to the ends of the two paragraphs
		// to match this XML.
		TextBody expected = sample();
		((Paragraph) expected.getContent().get(0)).getContent().add(with(new SubScriptText(), new SimpleText("1")));
		((Paragraph) expected.getContent().get(1)).getContent().add(with(new SuperScriptText(), new SimpleText("2")));
		TextBody body = parse(xml);
		assertEquals(expected, body);

		XMLOutputFactory xf = XMLOutputFactory.newInstance();
		// Repairing mode makes the writer declare the namespace for the txt prefix by itself.
		xf.setProperty(XMLOutputFactory.IS_REPAIRING_NAMESPACES, true);
		StringWriter out = new StringWriter();
		XMLStreamWriter xw = xf.createXMLStreamWriter(out);
		xw.writeStartDocument();
		// The writer visits the tree and emits each element with the txt prefix.
		body.accept(new RichtextXmlWriter(xw, "txt"));
		xw.writeEndDocument();
		xw.close();

		// The validator throws on output that does not match the schema, which fails the test.
		RichtextSchemaHelper.createSchema().newValidator().validate(new StreamSource(new StringReader(out.toString())));
		// Reading the written XML must give the same tree as the first parse.
		assertEquals(body, parse(out.toString()));
	}

	@Test
	void rootOtherThanRichtextBodyIsRejected() {
		// Both a root in a foreign namespace and a richtext p used as root must throw.
		assertThrows(SAXException.class, () -> parse("<body xmlns='urn:other'/>"));
		assertThrows(SAXException.class, () -> parse("<p xmlns='" + NS + "'/>"));
	}

	/** Shapes, labels and scientific shapes read rich text inside wrappers of their own. */
	@Test
	void embeddedWrappersGiveBodyAndJoinedSimpleText() throws Exception {
		RichtextTagHandler rich = new RichtextTagHandler();
		SimpleTextTagHandler simple = new SimpleTextTagHandler();
		SimpleContentHandler wrapper = new SimpleContentHandler() {
			@Override
			public SAXTagHandler getRootHandler(String uri, String localName, String name, Attributes atts) throws SAXException {
				// The foreign wrapper root is handed to the richtext handler, which then takes its
				// richtext children as body content.
				rich.startEntity(localName, atts);
				return rich;
			}
		};
		parse("<x:rich-text xmlns:x='urn:x' xmlns:txt='" + NS + "'><txt:p>a</txt:p></x:rich-text>", wrapper);
		TextBody expected = new TextBody();
		// The paragraph has no style attribute, so its style is null.
		expected.getContent().add(p(null, new SimpleText("a")));
		assertEquals(expected, rich.getParsedEntity());

		// The parser decodes &amp;, so the handler receives the text a & b.
		parse("<x:simple-text xmlns:x='urn:x'>a &amp; b</x:simple-text>", new SimpleContentHandler() {
			@Override
			public SAXTagHandler getRootHandler(String uri, String localName, String name, Attributes atts) {
				return simple;
			}
		});
		assertEquals(new SimpleText("a & b"), simple.getParsedEntity());
	}

	@Test
	void jsonIsTheClientsFormatAndReadsBackEqual() {
		String json = "{'shapeType':'" + PKG + "TextBody','content':["
				+ "{'shapeType':'" + PKG + "Paragraph','style':'text-align:center','content':["
				+ "{'shapeType':'" + PKG + "SimpleText','text':'Lorem '},"
				+ "{'shapeType':'" + PKG + "BoldText','content':[{'shapeType':'" + PKG + "SimpleText','text':'ipsum'}]}]},"
				+ "{'shapeType':'" + PKG + "Paragraph','style':'color:red','content':["
				+ "{'shapeType':'" + PKG + "SpannedText','style':'font-weight:bold','content':["
				+ "{'shapeType':'" + PKG + "ItalicText','content':[{'shapeType':'" + PKG + "SimpleText','text':'dolor'}]}]}]}]}";
		// Single quotes are used above only to avoid escaping; they are swapped for double quotes
		// before comparing.
		json = json.replace('\'', '"');
		JSONSerialisationHandler handler = new JSONSerialisationHandler();
		// The output must match character for character, so key order and the absence of
		// whitespace are part of the format.
		assertEquals(json, handler.toJSON(sample()));
		assertEquals(sample(), handler.toTextEntity(json));
	}

	@Test
	void jsonNamingNoTextEntityIsRejected() {
		JSONSerialisationHandler handler = new JSONSerialisationHandler();
		// Both a shapeType naming a class that is not a text entity and a top-level array must
		// throw JsonParseException.
		assertThrows(JsonParseException.class, () -> handler.toTextEntity("{\"shapeType\":\"java.lang.StringBuilder\"}"));
		assertThrows(JsonParseException.class, () -> handler.toTextEntity("[]"));
	}

	/** The PDF renderer's constraint texts read the count of simple texts while a body is visited. */
	@Test
	void simpleTextCountIsBoundWhileBodyIsVisited() throws Exception {
		String key = "org.evdevia.sketch.richtext.entities::SimpleTextCount";
		// An array holds the value so the anonymous visitor can write it from inside.
		Object[] seen = new Object[1];
		sample().accept(new SerialisationVisitorSupport() {
			@Override
			public void visit(TextBody textBody) {
				// Reads the binding while visit(TextBody) runs.
				seen[0] = ThreadLocalManager.getBoundResource(key);
			}
		});
		// Three: Lorem, ipsum and dolor.
		assertEquals(3, seen[0]);
		// Once accept returns, the key must no longer be bound on this thread.
		assertNull(ThreadLocalManager.getBoundResource(key));
	}
}
