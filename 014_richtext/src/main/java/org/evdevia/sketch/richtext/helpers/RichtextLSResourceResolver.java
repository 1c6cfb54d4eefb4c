package org.evdevia.sketch.richtext.helpers;

import javax.xml.XMLConstants;

import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Resolves the XML Schema of the richtext namespace to richtext.xsd on the classpath.
 */
public class RichtextLSResourceResolver implements LSResourceResolver {

	@Override
	public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
		// Any other request returns null, so the next resolver or the default resolution applies.
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type) && "http://www.evdevia.org/sketch/richtext/1v0".equals(namespaceURI))
			return RichtextSchemaHelper.getSchemaInput();
		return null;
	}
}
