/*
 * Fixes the first step of parsing any entity. startEntity delegates creation to initEntity, and
 * subclasses call super.startEntity before touching the entity field.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.ISerializableEntity;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrEntityTagHandler<T extends ISerializableEntity> extends AbstrBasicTagHandler<T> implements SAXTagHandler {

	private final static Logger log = LoggerFactory.getLogger(AbstrEntityTagHandler.class);

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		initEntity();
	}

	/**
	 * Implementations must assign the entity field. Every subclass step after super.startEntity
	 * dereferences it.
	 */
	protected abstract void initEntity();

}
