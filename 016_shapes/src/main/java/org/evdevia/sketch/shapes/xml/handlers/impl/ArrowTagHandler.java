/*
 * Turns an arrow element into an Arrow during SAX parsing. Each arrow-point child gets a fresh
 * ArrowPointTagHandler, stored in the next of two slots, which reads that end's size, style and
 * point. When the arrow element closes, the two parsed ends become P1 and P2 in document order
 * before the inherited closeTag runs. Other children go to the inherited handler.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.shapes.entities.Arrow;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds an Arrow from two arrow-point children: the first one becomes P1 and the second one P2.
 */
public class ArrowTagHandler extends AbstrVisibleShapeTagHandler<Arrow> {
	private final static Logger log = LoggerFactory.getLogger(ArrowTagHandler.class);

	private final ArrowPointTagHandler[] tagHandlers = new ArrowPointTagHandler[2];
	/**
	 * Counts the arrow-point children started so far, which is also the slot for the next one.
	 */
	private byte count;

	protected void initEntity() {
		if (entity == null) {
			entity = new Arrow();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		entity.setP1(tagHandlers[0].getParsedEntity());
		entity.setP2(tagHandlers[1].getParsedEntity());
		super.closeTag(uri, localName, name);
	}

	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		if (localName.equals(VisibleShapeTagName.ARROW_POINT.getLocalName())) {
			// count++ returns the old value, so the first end lands in slot 0 and the second in
			// slot 1.
			byte i = count++;
			tagHandlers[i] = new ArrowPointTagHandler();
			tagHandlers[i].startEntity(uri, atts);
			return tagHandlers[i];
		}
		return super.startChildElement(uri, localName, name, atts);
	}
}
