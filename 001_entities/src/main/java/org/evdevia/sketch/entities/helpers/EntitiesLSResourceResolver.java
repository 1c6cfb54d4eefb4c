package org.evdevia.sketch.entities.helpers;

import javax.xml.XMLConstants;

import org.evdevia.sketch.entities.voc.EntitiesNamespaceDescription;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the entities schema when another schema imports the entities namespace; anything else
 * gives null, so that the caller's next resolver or the default resolution applies.
 */
public class EntitiesLSResourceResolver implements LSResourceResolver {

	@Override
	public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type) && EntitiesNamespaceDescription.NS_URI.equals(namespaceURI))
			return new ClasspathLSInput(EntitiesSchemaHelper.ENTITIES_XSD_RESOURCE_PATH, EntitiesNamespaceDescription.NS_URI,
					null, EntitiesNamespaceDescription.NS_URI);
		return null;
	}
}
