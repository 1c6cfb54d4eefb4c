/*
 * Adds id handling to entity parsing: once initEntity has created the entity, the "id" attribute
 * is copied onto it.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrIdEntityTagHandler<T extends AbstrIdEntity> extends
		AbstrEntityTagHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstrIdEntityTagHandler.class);

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		super.startEntity(uri, attr);
		// With no "id" attribute the id is set to null.
		entity.setId(attr.getValue("id"));
	}

}
