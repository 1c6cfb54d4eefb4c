/*
 * Resolves XML namespace prefixes and schema resources from a set of registered namespace
 * descriptions, with the xsi binding built in and an EntitiesNamespaceDescription registered at
 * construction. Each description is indexed twice, by URI and by default prefix. Every prefix
 * lookup, writer binding and schema resolution reads those two maps. Register extra namespaces
 * before calling bindNamespaces, because it binds only the prefixes registered at that moment.
 */
package org.evdevia.sketch.entities.voc;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.collections.iterators.EmptyIterator;
import org.apache.commons.collections.iterators.SingletonIterator;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

/**
 * Namespace context mapping the namespaces used within the application to
 * their default prefixes. This context also provides schema sources and input
 * sources through an LSResourceResolver
 *
 */
public class EntityNamespaceContext implements NamespaceContext, LSResourceResolver {
	public static final String XSI_NS_URI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSI_NS_PREFIX = "xsi";

	// map namespace URIs and default prefixes to namespace descriptions
	private final Map<String, IEntityNamespaceDescription> extensionsByNsURI;
	private final Map<String, IEntityNamespaceDescription> extensionsByPrefix;

	public EntityNamespaceContext() {
		super();
		this.extensionsByNsURI = new HashMap<String, IEntityNamespaceDescription>();
		this.extensionsByPrefix = new HashMap<String, IEntityNamespaceDescription>();
		IEntityNamespaceDescription ns;
		ns = new EntitiesNamespaceDescription();
		this.addExtensionNamespace(ns);
	}

	/**
	 * A later description replaces an earlier one with the same URI or prefix. If two descriptions
	 * share a prefix but differ in URI, the URI map keeps both while the prefix map keeps only the
	 * later one.
	 */
	public void addExtensionNamespace(IEntityNamespaceDescription ns) {
		this.extensionsByNsURI.put(ns.getNsURI(), ns);
		this.extensionsByPrefix.put(ns.getDefaultPrefix(), ns);
	}

	public void addExtensionNamespaces(IEntityNamespaceDescription[] namespaces) {
		for (IEntityNamespaceDescription ns : namespaces) {
			this.addExtensionNamespace(ns);
		}
	}

	@Override
	public String getNamespaceURI(String prefix) {
		// The fixed xsi check runs first, so a registered description using the prefix "xsi" is
		// never returned here.
		if (XSI_NS_PREFIX.equals(prefix)) {
			return XSI_NS_URI;
		}
		IEntityNamespaceDescription ns = this.extensionsByPrefix.get(prefix);
		if (ns != null) {
			return ns.getNsURI();
		}
		return null;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		if (XSI_NS_URI.equals(namespaceURI)) {
			return XSI_NS_PREFIX;
		}
		IEntityNamespaceDescription r = this.extensionsByNsURI.get(namespaceURI);
		if (r != null) {
			return r.getDefaultPrefix();
		}
		return null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		// A null URI is rejected before any lookup. The built-in xml, xmlns and xsi bindings take
		// precedence over registered descriptions.
		if (namespaceURI == null) {
			throw new IllegalArgumentException();
		}
		if (XMLConstants.XML_NS_URI.equals(namespaceURI)) {
			return new SingletonIterator(XMLConstants.XML_NS_PREFIX);
		}
		if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespaceURI)) {
			return new SingletonIterator(XMLConstants.XMLNS_ATTRIBUTE);
		}
		if (XSI_NS_URI.equals(namespaceURI)) {
			return new SingletonIterator(XSI_NS_PREFIX);
		}
		IEntityNamespaceDescription r = this.extensionsByNsURI.get(namespaceURI);
		if (r != null) {
			return new SingletonIterator(r.getDefaultPrefix());
		}

		// An unregistered URI yields an empty iterator rather than null.
		return EmptyIterator.INSTANCE;
	}

	public void bindNamespaces(XMLStreamWriter writer) throws XMLStreamException {
		bindExtensionNamespaces(writer);
		// The context is attached only after every prefix has been bound on the writer.
		writer.setNamespaceContext(this);
	}

	/**
	 * Binds the xsi prefix and the prefix of every registered namespace; subclasses add their own
	 * prefixes after calling this.
	 */
	protected void bindExtensionNamespaces(XMLStreamWriter writer) throws XMLStreamException {
		writer.setPrefix(XSI_NS_PREFIX, XSI_NS_URI);
		for (Entry<String, IEntityNamespaceDescription> e : this.extensionsByPrefix.entrySet()) {
			writer.setPrefix(e.getKey(), e.getValue().getNsURI());
		}
	}

	public javax.xml.transform.Source[] getAllSchemaSources() {
		// One source is produced per distinct registered URI, in hash-map order. Each source wraps
		// the byte stream of that description's schema input.
		javax.xml.transform.Source[] ret = new javax.xml.transform.Source[this.extensionsByNsURI.size()];
		int i = 0;
		for (Entry<String, IEntityNamespaceDescription> e : this.extensionsByNsURI.entrySet()) {
			ret[i++] = new javax.xml.transform.stream.StreamSource(e.getValue().getSchemaInput().getByteStream());
		}
		return ret;
	}

	@Override
	public LSInput resolveResource(String type, String namespaceURI, String publicId, String systemId, String baseURI) {
		// Only schema requests are answered. Any other type, or an unregistered namespace, returns
		// null so the parser falls back to its own resolution.
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(type) && this.extensionsByNsURI != null) {
			IEntityNamespaceDescription r = this.extensionsByNsURI.get(namespaceURI);
			if (r != null) {
				return r.getSchemaInput();
			}
		}
		return null;
	}
}
