/*
 * Gives static access to the richtext XML schema stored as a classpath resource: it compiles a
 * Schema from it, wraps it as an LSInput for resource resolution, or hands out a raw stream.
 */
package org.evdevia.sketch.richtext.helpers;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;
import org.xml.sax.SAXException;

public abstract class RichtextSchemaHelper {
	/**
	 * Shared by all callers; SchemaFactory is not thread-safe, so createSchema locks on it while
	 * compiling.
	 */
	private static final SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
	public static final String RICHTEXT_XSD_RESOURCE_PATH = "org/evdevia/sketch/richtext/richtext.xsd";
	
	public static Schema createSchema() throws SAXException {
		InputStream in = RichtextSchemaHelper.class.getClassLoader().getResourceAsStream(RICHTEXT_XSD_RESOURCE_PATH);
		try {
			synchronized (schemaFactory) {
				return schemaFactory.newSchema(new StreamSource(in));
			}
		} finally {
			// The stream is closed whether or not compilation succeeds, and a failure to close is
			// ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// the schema is already built; nothing more to do
				}
			}
		}
	}
	
	public static LSInput getSchemaInput() {
		// Passes the class loader, the resource path and the same namespace string in two
		// positions.
		return new ClasspathLSInput(RichtextSchemaHelper.class.getClassLoader(), RICHTEXT_XSD_RESOURCE_PATH, 
				"http://www.evdevia.org/sketch/richtext/1v0", null, "http://www.evdevia.org/sketch/richtext/1v0");				
	}

	/**
	 * Returns null when richtext.xsd is not on the classpath.
	 */
	public static InputStream getResource() {
		// Each call opens a new stream, which the caller must close.
		return RichtextSchemaHelper.class.getClassLoader().getResourceAsStream(RICHTEXT_XSD_RESOURCE_PATH);
	}
}
