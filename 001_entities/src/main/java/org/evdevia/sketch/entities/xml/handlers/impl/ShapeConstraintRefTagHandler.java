/*
 * Creates a ShapeConstraintRef on demand and leaves all attribute handling to the superclass
 * startEntity. It reads no attributes of its own and keeps no text or children. closeTag does
 * nothing, and the other callbacks only log at debug level.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.constraints.ShapeConstraintRef;
import org.evdevia.sketch.entities.xml.handlers.AbstrConstraintRefTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShapeConstraintRefTagHandler extends AbstrConstraintRefTagHandler<ShapeConstraintRef> {
	private static final Logger log = LoggerFactory.getLogger(ShapeConstraintRefTagHandler.class);

	/**
	 * Nothing is collected by this handler, so there is nothing to finish on close.
	 */
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// do nothing
	}

	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length + "])");
		}
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		}
		return null;
	}

	@Override
	protected void initEntity() {
		if (log.isDebugEnabled()) {
			log.debug("called initEntity");
		}
		// The entity is created only when the field is null.
		if (entity == null) {
			entity = new ShapeConstraintRef();
		}
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], atts=[" + attr);
		}
		// Every field of the reference comes from the superclass setup.
		super.startEntity(uri, attr);
	}
}
