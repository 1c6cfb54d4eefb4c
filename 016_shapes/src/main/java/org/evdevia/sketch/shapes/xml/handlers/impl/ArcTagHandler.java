/*
 * Turns an arc element into an Arc during SAX parsing. Each point child gets its own
 * PointTagHandler, kept in the next slot of a three-slot array. When the arc element closes, the
 * three parsed points are set on the entity in the order the children appeared, and only then does
 * the inherited closeTag run. Children other than points go to the inherited handler.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.shapes.entities.Arc;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds an Arc from three point children, which become P1, P2 and P3 in document order.
 */
public class ArcTagHandler extends AbstrVisibleShapeTagHandler<Arc> {
	private final static Logger log = LoggerFactory.getLogger(ArcTagHandler.class);

	private final PointTagHandler[] tagHandlers = new PointTagHandler[3];
	/**
	 * Counts the point children seen so far, which is also the slot for the next one.
	 */
	private byte count;

	protected void initEntity() {
		if (entity == null) {
			entity = new Arc();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		entity.setP1(tagHandlers[0].getParsedEntity());
		entity.setP2(tagHandlers[1].getParsedEntity());
		entity.setP3(tagHandlers[2].getParsedEntity());
		super.closeTag(uri, localName, name);
	}

	/**
	 * Character content of the arc element is only logged, never stored.
	 */
	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			// Post-increment hands out slot 0 to the first point child, 1 to the second and 2 to
			// the third.
			byte i = count++;
			tagHandlers[i] = new PointTagHandler();
			tagHandlers[i].startEntity(uri, atts);
			return tagHandlers[i];
		}
		return super.startChildElement(uri, localName, name, atts);
	}
}
