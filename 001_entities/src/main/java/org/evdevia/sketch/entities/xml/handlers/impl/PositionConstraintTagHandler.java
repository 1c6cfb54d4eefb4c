/*
 * Reads a PositionConstraint's x and y from attributes of its opening tag, after the superclass
 * setup. No other callback changes state. initEntity creates the entity only when none exists.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.constraints.PositionConstraint;
import org.evdevia.sketch.entities.xml.handlers.AbstrConstraintTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PositionConstraintTagHandler extends AbstrConstraintTagHandler<PositionConstraint> {

	private static final Logger log = LoggerFactory.getLogger(PositionConstraintTagHandler.class);

	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length + "])");
		}
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		}
		// Children get no handler, so nested content is ignored.
		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		super.startEntity(uri, attr);

		// Unlike the offsets in PositionConstraintRefTagHandler, there is no zero default here.
		// Whatever parseDouble returns, null included, goes straight to the setters.
		entity.setX(parseDouble(uri, attr, "x"));
		entity.setY(parseDouble(uri, attr, "y"));

	}

	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		}
	}

	@Override
	protected void initEntity() {
		// The null check keeps an existing entity on repeated calls.
		if (entity == null) {
			entity = new PositionConstraint();
		}
	}

}
