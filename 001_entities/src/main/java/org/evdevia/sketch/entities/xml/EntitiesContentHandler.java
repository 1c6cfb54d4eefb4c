/*
 * Turns a persisted drawing or layer into entity objects during a SAX parse. The root element's
 * local name is matched against a list of allowed root tags, and that tag's handler class is
 * instantiated. The handler receives the full tag vocabulary so that it and its children can map
 * child elements to handler classes. startDocument binds a DeserializationContext before any
 * element is handled, and endDocument unbinds it, so handlers can resolve colour and constraint
 * ids during the parse. Vocabularies and extra root tags must be added before the root element
 * arrives, because getRootHandler reads them at that moment.
 */
package org.evdevia.sketch.entities.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.NamespaceContext;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.EntityNamespaceContext;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.entities.voc.ShapeTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.evdevia.util.xml.SimpleContentHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * This class represents a SAX content handler for shape sets persisted in XML.
 */
public class EntitiesContentHandler extends SimpleContentHandler {
	private static final Logger log = LoggerFactory.getLogger(EntitiesContentHandler.class);

	/**
	 * Every tag any handler may look up. It is handed by reference to the root handler, which
	 * passes the same list down to its children.
	 */
	private final List<IEnumTagName> tagNames = new ArrayList<IEnumTagName>();
	
	private final NamespaceContext nsContext;

	private AbstrIdEntityTagHandler<?> entitiesTagHandler;

	private final List<IEnumTagName> localRootTags;
	
	public EntitiesContentHandler() {
		this(new EntityNamespaceContext());
	}

	public EntitiesContentHandler(final NamespaceContext nsContext) {
		// The vocabulary is filled from the base, shape and constraint tag enums. By default only
		// DRAWING and LAYER are accepted as root elements.
		addTagNames(BaseTagName.values());
		addTagNames(ShapeTagName.values());
		addTagNames(ConstraintTagName.values());
		this.nsContext = nsContext;
		localRootTags = new ArrayList<IEnumTagName>();
		localRootTags.add(BaseTagName.DRAWING);
		localRootTags.add(BaseTagName.LAYER);
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		// Unbinding after the superclass has finished keeps the context available for the whole
		// document.
		DeserializationContext.unbindInstance();
	}

	@Override
	public void startDocument() throws SAXException {
		// Binding comes before super.startDocument, so the context exists before any element
		// handler runs.
		DeserializationContext.bindInstance();
		super.startDocument();
	}

	public <T extends IEnumTagName> void addTagNames(T[] tags) {
		for (T tag : tags) {
			tagNames.add(tag);
		}
	}

	public void addRootTagName(IEnumTagName tag) {
		localRootTags.add(tag);
	}
	
	@Override
	public SAXTagHandler getRootHandler(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		// A namespace URI with no prefix in the namespace context is rejected before any tag
		// matching is done.
		if (nsContext.getPrefix(uri) == null)
			throw new SAXException("Invalid name space [" + uri + "] for shapes content handler.");
		try {
			// Reset so that a handler from an earlier document is not kept when no root tag
			// matches.
			entitiesTagHandler = null;
			for (IEnumTagName rootTag : localRootTags) {
				if (rootTag.getLocalName().equals(localName)) {
					// The handler is created reflectively through its no-argument constructor. The
					// cast requires root handler classes to extend AbstrIdEntityTagHandler.
					entitiesTagHandler = (AbstrIdEntityTagHandler<?>) rootTag.getXMLTagHandler().newInstance();
					break;
				}
			}
		} catch (InstantiationException e) {
			log.error("caught InstantiationException on parsing root tag: " + e.getMessage(), e);
			// A reflective failure is logged and reported as a null handler rather than as a
			// SAXException.
			return null;
		} catch (IllegalAccessException e) {
			log.error("caught IllegalAccessException on parsing root tag: " + e.getMessage(), e);
			return null;
		}

		if (entitiesTagHandler != null) {
			entitiesTagHandler.setPossibleTags(tagNames);
			// setPossibleTags runs before startEntity, so the vocabulary is in place before the
			// entity is created.
			entitiesTagHandler.startEntity(uri, atts);
			return entitiesTagHandler;
		}
		throw new SAXException("Invalid root tag name [" + localName + "] for shapes content handler.");
	}

	public AbstrIdEntity getParsedEntity() {
		// Only meaningful after a root element was handled; before that the field is null and this
		// throws NullPointerException.
		return (AbstrIdEntity) entitiesTagHandler.getParsedEntity();
	}
}
