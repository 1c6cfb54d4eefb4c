/*
 * Sets a RangeConstraintRef's offset from its opening tag, after the superclass reference setup. A
 * missing or null offset becomes 0.0. The other callbacks only log, and children are ignored.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.constraints.RangeConstraintRef;
import org.evdevia.sketch.entities.xml.handlers.AbstrConstraintRefTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RangeConstraintRefTagHandler extends AbstrConstraintRefTagHandler<RangeConstraintRef> {

	private static final Logger log = LoggerFactory.getLogger(RangeConstraintRefTagHandler.class);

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
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		// Must run first, because the offset setter below needs the entity to exist.
		super.startEntity(uri, attr);

		// Example: offset="-2.5" stores -2.5, while an element without the attribute stores 0.0.
		Double offset = parseDouble(uri, attr, "offset");
		if (offset == null) {
			entity.setOffset(0.0);
		} else {
			entity.setOffset(offset);
		}
	}

	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		}
	}

	@Override
	protected void initEntity() {
		// Creates the entity only when none exists, so a repeated call keeps the current one.
		if (entity == null) {
			entity = new RangeConstraintRef();
		}
	}

}
