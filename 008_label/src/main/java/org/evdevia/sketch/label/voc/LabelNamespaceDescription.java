/*
 * Describes the label XML namespace by its URI, default prefix lbl and schema. LabelTagName reuses
 * the constants, so every label tag reports the same prefix and URI.
 */
package org.evdevia.sketch.label.voc;

import org.evdevia.sketch.entities.voc.IEntityNamespaceDescription;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;

public class LabelNamespaceDescription implements IEntityNamespaceDescription {

	public static final String XSD_RESOURCE_PATH = "org/evdevia/sketch/label/labelentities.xsd";
	public static final String NS_URI = "http://www.evdevia.org/sketch/extensions/label-entities/1v0";
	public static final String NS_PREFIX = "lbl";
	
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
		// The schema is read as a classpath resource through this class's own loader.
		return new ClasspathLSInput(LabelNamespaceDescription.class.getClassLoader(), XSD_RESOURCE_PATH, NS_URI, null, NS_URI);
	}

}
