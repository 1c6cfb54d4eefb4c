/*
 * Turns a line element into a Line entity while SAX parsing. Each point child is parsed by its own
 * PointTagHandler and stored by arrival order. closeTag sets the first parsed point as P1 and the
 * second as P2 before the superclass finishes the element, so two point children must have been
 * seen by then.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.shapes.entities.Line;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds a Line from two point children: the first one becomes P1 and the second one P2.
 */
public class LineTagHandler extends AbstrVisibleShapeTagHandler<Line> {
	private final static Logger log = LoggerFactory.getLogger(LineTagHandler.class);

	/**
	 * Handlers of the first and second point child; count is the index of the next slot and starts
	 * at 0.
	 */
	private final PointTagHandler[] tagHandlers = new PointTagHandler[2];
	private byte count;

	protected void initEntity() {
		if (entity == null) {
			entity = new Line();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		// Reads the finished child handlers; this runs before super.closeTag, so the Line already
		// holds both points when the superclass finishes.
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
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			// count++ yields the old value: the first point goes to slot 0 and the second to slot
			// 1.
			byte i = count++;
			tagHandlers[i] = new PointTagHandler();
			tagHandlers[i].startEntity(uri, atts);
			return tagHandlers[i];
		}
		// Children that are not points get their handler from the superclass.
		return super.startChildElement(uri, localName, name, atts);
	}
}
