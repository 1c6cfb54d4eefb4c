/*
 * Builds one validation Schema from three XSDs: the scientific one, the entities one and the
 * richtext one. A single static SchemaFactory, shared by every call, uses
 * ScientificLSResourceResolver to find any further schemas those documents reference.
 */
package org.evdevia.sketch.scientific.helpers;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.evdevia.sketch.entities.helpers.EntitiesSchemaHelper;
import org.evdevia.sketch.richtext.helpers.RichtextSchemaHelper;
import org.xml.sax.SAXException;

public abstract class ScientificSchemaHelper {

	private static final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
	static {
		// The static block sets the resolver before createSchema can first use the factory.
		schemaFactory.setResourceResolver(new ScientificLSResourceResolver());
	}

	public static final String SCIENTIFIC_XSD_RESOURCE_PATH = "org/evdevia/sketch/scientific/scientificshapes.xsd";

	public static Schema createSchema() throws SAXException {
		// Each call opens new streams, because every getResource call returns a new InputStream.
		return schemaFactory.newSchema(new Source[] { new StreamSource(getResource()), 
				new StreamSource(EntitiesSchemaHelper.getResource()), new StreamSource(RichtextSchemaHelper.getResource()) });
	}

	public static InputStream getResource() {
		// This is null when the path is not on the classpath.
		return ScientificSchemaHelper.class.getClassLoader().getResourceAsStream(SCIENTIFIC_XSD_RESOURCE_PATH);
	}
}
