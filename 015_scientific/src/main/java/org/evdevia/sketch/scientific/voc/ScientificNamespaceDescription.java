/*
 * Describes the scientific-shapes XML namespace: its URI, its default prefix and an XSD schema
 * read from the classpath. ScientificTagName reuses the public constants for its prefix and URI.
 */
package org.evdevia.sketch.scientific.voc;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;

public class ScientificNamespaceDescription implements IEntityNamespaceDescription {
	public static final String XSD_RESOURCE_PATH = "org/evdevia/sketch/scientific/scientificshapes.xsd";
	public static final String NS_URI = "http://www.evdevia.org/sketch/scientific-shapes/1v0";
	public static final String NS_PREFIX = "sci";
	
	@Override
	public String getNsURI() {
		return NS_URI;
	}

	@Override
	public String getDefaultPrefix() {
		return NS_PREFIX;
	}

	@Override
	public LSInput getSchemaInput() {
		// Each call builds a new ClasspathLSInput from this class's own class loader and
		// XSD_RESOURCE_PATH, with NS_URI supplied for the namespace arguments.
		return new ClasspathLSInput(ScientificNamespaceDescription.class.getClassLoader(), XSD_RESOURCE_PATH, NS_URI, null, NS_URI);
	}
}
