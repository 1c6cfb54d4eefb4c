/*
 * Builds a Point from the x and y attributes of an element. The point is constructed entirely in
 * startEntity, without calling the superclass startEntity. Text and children are ignored, and
 * closeTag only logs. ShapeConstraintTagHandler creates one of these for each point child and
 * reads the result through getParsedEntity.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.xml.handlers.AbstrEntityTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PointTagHandler extends AbstrEntityTagHandler<Point> {

	private static final Logger log = LoggerFactory
			.getLogger(PointTagHandler.class);

	/**
	 * Nothing to prepare here, since startEntity constructs the Point directly from the two
	 * coordinates.
	 */
	@Override
	protected void initEntity() {
		// do nothing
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
		// Returning null means nested elements under a point get no handler.
		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr
					+ "])");
		}
		double x = parseDouble(uri, attr, "x");
		double y = parseDouble(uri, attr, "y");
		// Each call replaces the entity, so a handler holds only the most recently started point.
		entity = new Point(x, y);
	}

}
