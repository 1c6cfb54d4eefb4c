/*
 * Resolves the schema documents that the scientific shapes schema refers to by asking two other
 * resolvers in turn, the entities one and then the richtext one, and returning the first non-null
 * answer. Only when both return null does it serve the scientific XSD itself from the classpath.
 * Any other request gets null, which leaves resolution to the parser's default behaviour.
 */
package org.evdevia.sketch.scientific.helpers;

import javax.xml.XMLConstants;

import org.evdevia.sketch.entities.helpers.EntitiesLSResourceResolver;
import org.evdevia.sketch.richtext.helpers.RichtextLSResourceResolver;
import org.evdevia.sketch.scientific.voc.ScientificNamespaceContext;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class ScientificLSResourceResolver implements LSResourceResolver {
	private final LSResourceResolver richtextLSResourceResolver;
	private final LSResourceResolver entitiesLSResourceResolver = new EntitiesLSResourceResolver();
	
	public ScientificLSResourceResolver() {
		richtextLSResourceResolver = new RichtextLSResourceResolver();
	}
	

	@Override
	public LSInput resolveResource(final String type, final String namespaceURI, final String publicId,
		final String systemId, final String baseURI) {
		// Order matters: if the entities resolver answers a request, the later resolvers are never
		// asked.
		final LSInput res = entitiesLSResourceResolver.resolveResource(type, namespaceURI, publicId, systemId, baseURI);
		if (res != null)
			return res;
		
		final LSInput res2 = richtextLSResourceResolver.resolveResource(type, namespaceURI, publicId, systemId, baseURI);
		if (res2 != null)
			return res2;
		
		// Only schema requests for the scientific namespace are answered here, for example an
		// import of NS_URI.
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type) && ScientificNamespaceContext.NS_URI.equals(namespaceURI)) {
			// Points to the path constant in ScientificSchemaHelper, so both classes load the same
			// classpath resource.
			return new ClasspathLSInput(ScientificSchemaHelper.SCIENTIFIC_XSD_RESOURCE_PATH, ScientificNamespaceContext.NS_URI, null,
					ScientificNamespaceContext.NS_URI);
		}
		return null;
	}
}
