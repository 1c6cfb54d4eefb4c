/*
 * Namespace context that adds the "sci" prefix for the scientific namespace to the entity context
 * it extends. Each lookup checks the scientific binding first and passes any other prefix or URI
 * to the superclass. When writing, the superclass binds its namespaces first and then "sci" is
 * added.
 */
package org.evdevia.sketch.scientific.voc;

import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.iterators.SingletonIterator;
import org.evdevia.sketch.entities.voc.EntityNamespaceContext;

public class ScientificNamespaceContext extends EntityNamespaceContext {
	
	public static final String NS_URI = "http://www.evdevia.org/sketch/scientific-shapes/1v0";
	public static final String NS_PREFIX = "sci";

	@Override
	public String getNamespaceURI(String namespacePrefix) {
		if (NS_PREFIX.equals(namespacePrefix))
			return NS_URI;
		
		return super.getNamespaceURI(namespacePrefix);
	}

	@Override
	public String getPrefix(String namespaceURI) {
		if (NS_URI.equals(namespaceURI))
			return NS_PREFIX;
		
		return super.getPrefix(namespaceURI);
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		// The scientific URI has exactly one prefix, so the iterator yields just "sci".
		if (NS_URI.equals(namespaceURI))
			return new SingletonIterator(NS_PREFIX);
		
		return super.getPrefixes(namespaceURI);
	}


	@Override
	protected void bindExtensionNamespaces(final XMLStreamWriter writer)
			throws XMLStreamException {
		// The superclass bindings are set first, then the scientific prefix is added to the
		// writer.
		super.bindExtensionNamespaces(writer);
		writer.setPrefix(NS_PREFIX, NS_URI);
	}

}
