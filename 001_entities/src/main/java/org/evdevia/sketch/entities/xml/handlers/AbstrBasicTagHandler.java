/*
 * Base for every entity tag handler here. It holds the entity being built and the shared tag
 * vocabulary. The vocabulary maps an element name or an xsi:type value to a handler class. It also
 * offers helpers that read optional attributes as Boolean, Double or Integer. Subclasses create
 * the entity in startEntity, and a parent handler reads it back through getParsedEntity.
 */
package org.evdevia.sketch.entities.xml.handlers;

import java.util.List;

import org.evdevia.sketch.entities.base.ISerializableEntity;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrBasicTagHandler<T extends ISerializableEntity> implements SAXTagHandler {

	private List<IEnumTagName> possibleTagNames;

	/**
	 * Null until a subclass creates it during startEntity, and null again after clearParsedEntity.
	 */
	protected T entity;
	
	public final T getParsedEntity() {
		return entity;
	}

	public final void clearParsedEntity() {
		this.entity = null;
	}

	public void setPossibleTags(final List<IEnumTagName> possibleTagNames) {
		this.possibleTagNames = possibleTagNames;
	}

	public List<IEnumTagName> getPossibleTags() {
		return possibleTagNames;
	}

	public abstract void startEntity(final String uri, final Attributes attr) throws SAXException;
	
	protected final Class<? extends SAXTagHandler> getHandlerClazz(String name, boolean isType) {
		// Any prefix is stripped, so "abc:line" is looked up as "line". The vocabulary is then
		// scanned in list order, and the first tag whose xsi type (isType true) or local name
		// matches supplies the handler class. With no match the result is null.
		int i = name.indexOf(':');
		if (i > -1)
			name = name.substring(i + 1);
		List<IEnumTagName> tagNames = getPossibleTags();
		for (int n = 0; n < tagNames.size(); n++) {
			IEnumTagName tn = tagNames.get(n);
			if (isType) {
				if (tn.getXSIType().equals(name))
					return tn.getXMLTagHandler();
			} else {
				if (tn.getLocalName().equals(name))
					return tn.getXMLTagHandler();
			}
		}
		return null;
	}

	
	/**
	 * An absent attribute gives null. Boolean.valueOf yields TRUE only for "true" in any letter
	 * case, so "yes" gives FALSE.
	 */
	protected final Boolean parseBooleanObject(final String uri, final Attributes attr, final String localName) throws SAXException {
		try {
			// Attributes.getValue(String) looks the attribute up by its qualified name.
			String s = attr.getValue(localName);
			if (s == null)
				return null;
			return Boolean.valueOf(s);
		} catch (NumberFormatException e) {
			throw new SAXException("Attribute [" + localName + "] must contain a valid boolean.");
		}
	}
	
	protected final Double parseDouble(final String uri, final Attributes attr, final String localName) throws SAXException {
		try {
			String val = attr.getValue(localName);
			if (val == null)
				return null;
			// "1e3" becomes 1000.0. Unparsable text becomes a SAXException, and a missing
			// attribute returns null.
			return Double.parseDouble(val);
		} catch (NumberFormatException e) {
			throw new SAXException("Attribute [" + localName + "] must contain a valid double precision number.");
		} catch (NullPointerException e) {
			throw new SAXException("Mandatory double precision attribute [" + localName + "] is missing.");
		}
	}
	
	protected final Integer parseInteger(final String uri, final Attributes attr, final String localName) throws SAXException {
		try {
			String val = attr.getValue(localName);
			if (val == null)
				return null;
			// "42" becomes 42, while "4.2" raises NumberFormatException and is rethrown as a
			// SAXException.
			return Integer.valueOf(val);
		} catch (NumberFormatException e) {
			throw new SAXException("Attribute [" + localName + "] must contain a valid double precision number.");
		} catch (NullPointerException e) {
			throw new SAXException("Mandatory double precision attribute [" + localName + "] is missing.");
		}
	}
}
