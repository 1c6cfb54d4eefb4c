/*
 * Parses constraint elements: the inherited steps create the entity and set its id, then the
 * "label" attribute is copied onto the constraint.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrConstraintTagHandler<T extends AbstrConstraint> extends
		AbstrIdEntityTagHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstrConstraintTagHandler.class);

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		super.startEntity(uri, attr);
		
		// A missing label is stored as null.
		entity.setLabel(attr.getValue("label"));
	}

}
