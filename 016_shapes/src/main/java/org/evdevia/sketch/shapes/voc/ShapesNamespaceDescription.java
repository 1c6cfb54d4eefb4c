/*
 * Describes the shapes XML namespace by its URI, default prefix "shp" and classpath XSD;
 * VisibleShapeTagName also reads these constants.
 */
package org.evdevia.sketch.shapes.voc;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;

public class ShapesNamespaceDescription implements IEntityNamespaceDescription {
	public static final String NS_URI = "http://www.evdevia.org/sketch/shapes/1v0";
	public static final String NS_PREFIX = "shp";
	public static final String XSD_RESOURCE_PATH = "org/evdevia/sketch/shapes/shapes.xsd";

	public String getNsURI() {
		return NS_URI;
	}

	public String getDefaultPrefix() {
		return NS_PREFIX;
	}

	public LSInput getSchemaInput() {
		// A fresh input is built on each call, loading the XSD through this class's own class
		// loader.
		return new ClasspathLSInput(ShapesNamespaceDescription.class.getClassLoader(), XSD_RESOURCE_PATH, NS_URI,
				null, NS_URI);
	}

}
