/*
 * Fills a PositionConstraintRef from attributes of its opening tag, after the superclass has done
 * its reference setup. It reads x-offset, y-offset and role, each falling back to zero when the
 * parsed value is null. Text, children and the closing tag are only logged, so all state comes
 * from the opening tag.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.constraints.PositionConstraintRef;
import org.evdevia.sketch.entities.xml.handlers.AbstrConstraintRefTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PositionConstraintRefTagHandler extends
		AbstrConstraintRefTagHandler<PositionConstraintRef> {

	private static final Logger log = LoggerFactory
			.getLogger(PositionConstraintRefTagHandler.class);

	@Override
	public void processCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called processCharacters(ch=[" + new String(ch)
					+ "], start=[" + start + "], lenght=[" + length + "])");
		}
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startChildElement(uri=[" + uri
					+ "], localName=[" + localName + "], name=[" + name
					+ "], atts=[" + atts + "])");
		}
		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr
					+ "])");
		}
		// The setters below dereference entity, so it must exist by the time the superclass call
		// returns.
		super.startEntity(uri, attr);

		// Example: an element with only x-offset="5" ends with offsets (5.0, 0.0) and role 0.
		Double xOffset = parseDouble(uri, attr, "x-offset");
		if (xOffset == null) {
			entity.setXOffset(0.0);
		} else {
			entity.setXOffset(xOffset);
		}
		Double yOffset = parseDouble(uri, attr, "y-offset");
		if (yOffset == null) {
			entity.setYOffset(0.0);
		} else {
			entity.setYOffset(yOffset);
		}

		// A missing role becomes 0 rather than staying unset.
		Integer role = parseInteger(uri, attr, "role");
		if (role == null) {
			entity.setRole(0);
		} else {
			entity.setRole(role);
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called closeTag(uri=[" + uri + "], localName=["
					+ localName + "], name=[" + name + "])");
		}
	}

	@Override
	protected void initEntity() {
		// Creates the entity only when the field is null, so repeated calls leave an existing
		// object in place.
		if (entity == null) {
			entity = new PositionConstraintRef();
		}
	}

}
