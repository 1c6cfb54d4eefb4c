/*
 * Parses shapes. A constraint-reference child gets a handler chosen by its xsi:type, and these
 * handlers are kept in document order. When the shape element closes, their parsed references
 * become the shape's constraint reference list. Other children are ignored.
 */
package org.evdevia.sketch.entities.xml.handlers;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrConstraintRef;
import org.evdevia.sketch.entities.base.AbstrShape;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrShapeTagHandler<T extends AbstrShape> extends
		AbstrIdEntityTagHandler<T> {

	private final static Logger log = LoggerFactory.getLogger(AbstrShapeTagHandler.class);

	/**
	 * Null until the first constraint reference is met; cleared again at closeTag.
	 */
	private List<AbstrConstraintRefTagHandler<?>> constraintRefTagHandlers;

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		super.startEntity(uri, attr);
	}
	
	
	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name, final Attributes atts)
			throws SAXException {
		
		// Matched against the enum constant's toString(), unlike the getLocalName() comparisons
		// used elsewhere.
		if (ConstraintTagName.CONSTRAINT_REFERENCE.toString().equals(localName)) {
			return getConstraintRefTagHandler(uri, atts);
		}
		return null;
	}

	protected AbstrConstraintRefTagHandler<?> getConstraintRefTagHandler(String uri, Attributes atts)
			throws SAXException {
		String type = atts.getValue("http://www.w3.org/2001/XMLSchema-instance", "type");
		// If xsi:type is absent, type is null and getHandlerClazz throws NullPointerException on
		// it. An unknown type gives a null class, and newInstance then throws
		// NullPointerException.
		Class< ? extends SAXTagHandler> handlerClazz = getHandlerClazz(type, true);
		try {
			AbstrConstraintRefTagHandler<?> handler = (AbstrConstraintRefTagHandler<?>) handlerClazz.newInstance();
			// The reference handler shares this shape's vocabulary.
			handler.setPossibleTags(getPossibleTags());
			if (constraintRefTagHandlers == null)
				constraintRefTagHandlers = new ArrayList<AbstrConstraintRefTagHandler<?>>();
			constraintRefTagHandlers.add(handler);
			handler.startEntity(uri, atts);
			return handler;
		} catch (InstantiationException e) {
			log.error("Caught InstanciationException:", e);
			throw new SAXException(e);
		} catch (IllegalAccessException e) {
			log.error("Caught IllegalAccessException:", e);
			throw new SAXException(e);
		}
	}

	
	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (constraintRefTagHandlers != null) {
			// A new list replaces any earlier references, but only when at least one reference was
			// parsed; otherwise the shape's list is left as it was.
			entity.setConstraintRefs(new ArrayList<AbstrConstraintRef>());
			for(AbstrConstraintRefTagHandler<?> th : constraintRefTagHandlers) {
				entity.getConstraintRefs().add((AbstrConstraintRef) th.getParsedEntity());
			}
			// Cleared so a later closeTag does not rebuild the list from the same handlers.
			constraintRefTagHandlers = null;
		}
	}
	
}
