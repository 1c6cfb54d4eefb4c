/*
 * Loads the entities XSD from the classpath and compiles it into a W3C XML Schema.
 */
package org.evdevia.sketch.entities.helpers;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public abstract class EntitiesSchemaHelper {
	
	private static final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

	public static final String ENTITIES_XSD_RESOURCE_PATH = "org/evdevia/sketch/entities/entities.xsd";

	public static Schema createSchema() throws SAXException {
		// Each call opens a new resource stream and compiles a separate Schema from it.
		return schemaFactory.newSchema(new Source[] { new StreamSource(getResource()) });
	}

	public static InputStream getResource() {
		// ClassLoader lookup resolves the path from the classpath root, so it has no leading
		// slash; it returns null if the resource is absent.
		return EntitiesSchemaHelper.class.getClassLoader().getResourceAsStream(ENTITIES_XSD_RESOURCE_PATH);
	}
}
