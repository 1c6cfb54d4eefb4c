/*
 * Adds the "shp" prefix binding for the shapes namespace to the entity namespace context. Each
 * lookup checks the shapes binding first and otherwise delegates to the parent context. When
 * writing, the parent's bindings are applied before the shapes prefix.
 */
package org.evdevia.sketch.shapes.voc;

import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.iterators.SingletonIterator;
import org.evdevia.sketch.entities.voc.EntityNamespaceContext;

public class ShapeNamespaceContext extends EntityNamespaceContext {

    public static final String NS_URI = "http://www.evdevia.org/sketch/shapes/1v0";
    public static final String NS_PREFIX = "shp";

    @Override
    public String getNamespaceURI(String prefix) {
        if (NS_PREFIX.equals(prefix))
            return NS_URI;
        return super.getNamespaceURI(prefix);
    }

    @Override
    public String getPrefix(String namespaceURI) {
        if (NS_URI.equals(namespaceURI))
            return NS_PREFIX;
        return super.getPrefix(namespaceURI);
    }

    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        if (NS_URI.equals(namespaceURI))
            return new SingletonIterator(NS_PREFIX);
        return super.getPrefixes(namespaceURI);
    }

    @Override
    protected void bindExtensionNamespaces(XMLStreamWriter writer) throws XMLStreamException {
        // The parent bindings are set first, so the shapes prefix is registered after them on the
        // writer.
        super.bindExtensionNamespaces(writer);
        writer.setPrefix(NS_PREFIX, NS_URI);
    }
}
