/*
 * Common base for scientific shape tag handlers. It adds a helper that applies an optional string
 * attribute, and it logs each startEntity call before passing it to the base shape handler.
 */
package org.evdevia.sketch.scientific.xml.handlers;

import java.util.function.Consumer;

import org.evdevia.sketch.entities.xml.handlers.AbstrEntityTagHandler;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrScientificShapeTagHandler<T extends AbstrScientificShape> extends AbstrShapeTagHandler<T> {

	/**
	 * The logger is created for AbstrEntityTagHandler, so these messages appear under that class's
	 * category and not under this one.
	 */
	private static final Logger log = LoggerFactory.getLogger(AbstrEntityTagHandler.class);

	/**
	 * Calls action only when the attribute is present, so a missing attribute leaves whatever
	 * value the target already holds.
	 */
	public static void getAndSetString(Attributes attributes, String attributeName, Consumer<String> action) {
		String s = attributes.getValue(attributeName);
		if (s != null)
			action.accept(s);
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		// The guard means the message string is only built when debug logging is on.
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		super.startEntity(uri, attr);
	}
}
