package org.evdevia.sketch.entities.voc;

import org.evdevia.sketch.entities.helpers.EntitiesSchemaHelper;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;

/**
 * The entities namespace. The tag enums of this package and EntitiesXmlWriter use NS_URI and
 * NS_PREFIX as well.
 */
public class EntitiesNamespaceDescription implements IEntityNamespaceDescription {
	public static final String NS_URI = "http://www.evdevia.org/sketch/entities/1v0";
	public static final String NS_PREFIX = "ent";

	public String getNsURI() {
		return NS_URI;
	}

	public String getDefaultPrefix() {
		return NS_PREFIX;
	}

	/**
	 * A new LSInput on every call, read through this class's own class loader.
	 */
	public LSInput getSchemaInput() {
		return new ClasspathLSInput(EntitiesNamespaceDescription.class.getClassLoader(),
				EntitiesSchemaHelper.ENTITIES_XSD_RESOURCE_PATH, NS_URI, null, NS_URI);
	}
}
