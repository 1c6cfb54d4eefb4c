/*
 * Builds a StyledPoint from an XML element. startEntity reads the symbol and symbol-size
 * attributes. startChildElement lets the superclass claim a child first; otherwise it gives a
 * point child to a new PointTagHandler. closeTag copies that handler's point into the entity
 * before delegating to the superclass. Each new point child replaces the stored handler, so only
 * the last one takes effect.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.shapes.entities.StyledPoint;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StyledPointTagHandler extends
		AbstrVisibleShapeTagHandler<StyledPoint> {
	private final static Logger log = LoggerFactory.getLogger(StyledPointTagHandler.class);

	/**
	 * The handler of the most recent point child. It stays null when the element has no point
	 * child, and in that case closeTag leaves the entity's point unset.
	 */
	private PointTagHandler tagHandler;

	protected void initEntity() {
		if (entity == null) {
			entity = new StyledPoint();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		if (tagHandler != null) {
			entity.setPoint((Point)tagHandler.getParsedEntity());
		}
		super.closeTag(uri, localName, name);
	}

	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}
	
	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");

		SAXTagHandler superTagHandler = super.startChildElement(uri, localName, name, atts);
		if (superTagHandler != null) {
			return superTagHandler;
		}
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			tagHandler = new PointTagHandler();
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		return super.startChildElement(uri, localName, name, atts);
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		// The superclass's startEntity runs before any attribute is read and applied to the
		// entity.
		super.startEntity(uri, attr);
		String pointStyle = attr.getValue("symbol");
		// The symbol value is passed on even when the attribute is absent (null);
		// PointSymbol.getStyleForName decides how to map it.
		entity.setStyle(PointSymbol.getStyleForName(pointStyle));
		// symbol-size is optional, and the size is left untouched when it is missing. A value such
		// as "2.5" sets 2.5, while non-numeric text makes Double.parseDouble throw
		// NumberFormatException.
		String size_s = attr.getValue("symbol-size");
		if (size_s != null) {
			entity.setSymbolSize(Double.parseDouble(size_s));
		}
	}
}
