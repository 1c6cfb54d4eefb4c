/*
 * Parses palette elements. This level only adds a debug log before the inherited steps create the
 * entity and set its id.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrPaletteElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrPaletteElementTagHandler<T extends AbstrPaletteElement> extends
		AbstrIdEntityTagHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstrEntityTagHandler.class);

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		// Entity creation still happens in the concrete subclass's initEntity.
		super.startEntity(uri, attr);
	}
}
