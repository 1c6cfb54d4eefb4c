/*
 * Turns a polypoint element into a PolyPoint entity. startEntity sets the style from the style
 * attribute. A point child is parsed by a PointTagHandler, and closeTag copies that parsed point
 * into the entity. It extends the plain entity handler rather than the visible-shape one, and it
 * gives no handler for any child other than a point.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrEntityTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.shapes.entities.PolyPoint;
import org.evdevia.sketch.shapes.entities.style.PolyPointType;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a PolyPoint from its style attribute and its point child.
 */
public class PolyPointTagHandler extends AbstrEntityTagHandler<PolyPoint> {
	private final static Logger log = LoggerFactory.getLogger(PolyPointTagHandler.class);

	/**
	 * Stays null until a point child starts; a later point child replaces the handler, so the last
	 * point child wins.
	 */
	private PointTagHandler tagHandler;

	protected void initEntity() {
		if (entity == null) {
			entity = new PolyPoint();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		// Without a point child the handler is still null and the entity's point is left
		// untouched.
		if (tagHandler != null) {
			entity.setPoint(tagHandler.getParsedEntity());
		}
	}

	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			tagHandler = new PointTagHandler();
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		// Any child element other than a point gets null as its handler.
		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		super.startEntity(uri, attr);
		// When the style attribute is absent, getValue yields null and that null is what
		// getStyleForName receives.
		entity.setStyle(PolyPointType.getStyleForName(attr.getValue("style")));
	}
}
