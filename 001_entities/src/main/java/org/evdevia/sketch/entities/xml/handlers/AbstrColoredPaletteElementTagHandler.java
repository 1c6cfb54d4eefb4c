/*
 * Parses a palette element that carries a colour. After the inherited steps create the entity and
 * set its id, the "color" attribute is resolved through the thread's bound DeserializationContext
 * and stored on the entity. This needs the context that EntitiesContentHandler.startDocument
 * binds.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrColoredPaletteElement;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrColoredPaletteElementTagHandler<T extends AbstrColoredPaletteElement> extends
		AbstrPaletteElementTagHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstrEntityTagHandler.class);

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		// Must run first: it creates the entity that the next lines modify.
		super.startEntity(uri, attr);
		String colorId = attr.getValue("color");
		DeserializationContext ctxt = DeserializationContext.getInstance();
		// A missing "color" attribute passes null to resolveColorId.
		entity.setColor(ctxt.resolveColorId(colorId));
	}
}
