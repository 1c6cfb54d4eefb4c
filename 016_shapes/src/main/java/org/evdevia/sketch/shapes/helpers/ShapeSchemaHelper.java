/*
 * Compiles the shapes XSD from the classpath into a validation Schema. Its factory uses the
 * chained shape resolver, so referenced schemas are also found on the classpath.
 */
package org.evdevia.sketch.shapes.helpers;

import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

public abstract class ShapeSchemaHelper {
    private static final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

    public static final String SHAPES_XSD_RESOURCE_PATH = "org/evdevia/sketch/shapes/shapes.xsd";

    static {
        // This runs after the factory field is initialised, because static initialisers execute in
        // declaration order.
        schemaFactory.setResourceResolver(new ShapeLSResourceResolver());
    }

    public static Schema createSchema() throws SAXException {
        // Each call compiles a new Schema from a fresh stream.
        return schemaFactory.newSchema(new StreamSource(getResource()));
    }

    public static InputStream getResource() {
        // Returns null when the resource is absent from the classpath.
        return ShapeSchemaHelper.class.getClassLoader().getResourceAsStream(SHAPES_XSD_RESOURCE_PATH);
    }
}
