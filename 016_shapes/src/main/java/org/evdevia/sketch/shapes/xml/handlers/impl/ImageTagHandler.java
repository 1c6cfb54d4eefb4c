/*
 * Turns an image element into an Image entity while SAX parsing. startEntity reads the image
 * attributes after the superclass has read its own. Each point child gets its own PointTagHandler,
 * stored in a two-slot array in the order the children arrive. closeTag copies the two parsed
 * points into P1 and P2 and then hands over to the superclass. Two point children must have
 * started before the element closes, because closeTag reads both slots; children that are not
 * points go to the superclass.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.shapes.entities.Image;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds an Image from its attributes and two point children: the first one becomes P1 and the
 * second one P2.
 */
public class ImageTagHandler extends AbstrVisibleShapeTagHandler<Image> {
	private final static Logger log = LoggerFactory.getLogger(ImageTagHandler.class);

	/**
	 * Slot 0 holds the handler of the first point child and slot 1 the second; count is the next
	 * free slot and starts at 0.
	 */
	private final PointTagHandler[] tagHandlers = new PointTagHandler[2];
	private byte count;

	/**
	 * Creates the Image only when no entity is set yet, so an entity that is already present is
	 * kept.
	 */
	protected void initEntity() {
		if (entity == null) {
			entity = new Image();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		// Both slots are read here, so both point children must have been parsed; the points are
		// set before super.closeTag runs.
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
			// count++ yields the old value: the first point lands in slot 0 and raises count to 1,
			// and the second lands in slot 1.
			byte i = count++;
			tagHandlers[i] = new PointTagHandler();
			tagHandlers[i].startEntity(uri, atts);
			return tagHandlers[i];
		}
		return super.startChildElement(uri, localName, name, atts);
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		// The superclass reads its attributes first; the image-specific ones follow.
		super.startEntity(uri, attr);
		// The writer leaves out the defaults: an absent keep-aspect-ratio means true, an absent
		// alpha 1.
		Boolean keepAspectRatio = parseBooleanObject(uri, attr, "keep-aspect-ratio");
		// Example: keep-aspect-ratio="false" gives false, while an absent attribute gives null and
		// so true.
		entity.setKeepAspectRatio(keepAspectRatio == null || keepAspectRatio);
		Double alpha = parseDouble(uri, attr, "alpha");
		// Example: alpha="0.5" gives 0.5, and an absent alpha gives 1.0.
		entity.setAlpha(alpha == null ? 1.0 : alpha);
		// Attributes.getValue returns null for an absent attribute, so a missing mime-type or url
		// is passed on as null.
		entity.setMimeType(attr.getValue("mime-type"));
		entity.setUrl(attr.getValue("url"));
	}
}
