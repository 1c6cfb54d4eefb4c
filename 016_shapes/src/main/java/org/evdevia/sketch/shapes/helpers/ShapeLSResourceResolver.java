/*
 * Resolves schema resources by asking a chain of resolvers in turn: the entities resolver first,
 * then the richtext resolver, and finally its own rule for the shapes schema. The first non-null
 * answer wins. A null result means nothing in the chain matched, which leaves resolution to the
 * caller's default behaviour.
 */
package org.evdevia.sketch.shapes.helpers;

import javax.xml.XMLConstants;

import org.evdevia.sketch.entities.helpers.EntitiesLSResourceResolver;
import org.evdevia.sketch.richtext.helpers.RichtextLSResourceResolver;
import org.evdevia.sketch.shapes.voc.ShapeNamespaceContext;
import org.evdevia.util.xml.ClasspathLSInput;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

public class ShapeLSResourceResolver implements LSResourceResolver {
    private final LSResourceResolver richtextLSResourceResolver;

    private final LSResourceResolver entitiesLSResourceResolver = new EntitiesLSResourceResolver();

    public ShapeLSResourceResolver() {
        richtextLSResourceResolver = new RichtextLSResourceResolver();
    }

    @Override
    public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
        // Entities is asked first, so a request that both delegates could answer is served by the
        // entities resolver.
        LSInput res = entitiesLSResourceResolver.resolveResource(type, namespaceURI, publicId, systemId, baseURI);
        if (res != null)
            return res;
        res = richtextLSResourceResolver.resolveResource(type, namespaceURI, publicId, systemId, baseURI);
        if (res != null)
            return res;

        // This matches only XML Schema requests for the shapes namespace, such as an import of
        // NS_URI during schema compilation. Those requests are served from shapes.xsd on the
        // classpath.
        if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type) && ShapeNamespaceContext.NS_URI.equals(namespaceURI))
            return new ClasspathLSInput("org/evdevia/sketch/shapes/shapes.xsd", ShapeNamespaceContext.NS_URI, null,
                    ShapeNamespaceContext.NS_URI);
        return null;
    }

}
