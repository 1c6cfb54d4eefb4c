/*
 * Parses a list element whose child elements become members of the list. A child with the list's
 * enclosed tag name picks its handler by xsi:type; any other child picks one by local name. Each
 * child handler is recorded in order, and when the list element closes, each child's parsed entity
 * is added to the list.
 */
package org.evdevia.sketch.entities.xml.handlers;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrIdEntity;
import org.evdevia.sketch.entities.base.AbstrIdEntityList;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrIdEntityListTagHandler<E extends AbstrIdEntityList<X>, X extends AbstrIdEntity>
	extends AbstrIdEntityTagHandler<E> {

	private final static Logger log = LoggerFactory.getLogger(AbstrIdEntityListTagHandler.class);

	/**
	 * Child handlers in document order; null while none are pending.
	 */
	private List<AbstrIdEntityTagHandler<X>> tagHandlers;

	@Override
	protected abstract void initEntity();
	
	@Override
	public void closeTag(final String uri, final String localName, final String name)
			throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=["
					+ name + "])");

		// Members are added in the order their elements appeared. The field is then cleared, so a
		// repeated closeTag adds nothing twice.
		if (tagHandlers != null) {
			for (AbstrIdEntityTagHandler<X> th : tagHandlers) {
				entity.add(th.getParsedEntity());
			}
			tagHandlers = null;
		}
	}

	@Override
	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start
					+ "], lenght=[" + lenght + "])");
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName
					+ "], name=[" + name + "], atts=[" + atts + "])");
		Class<? extends SAXTagHandler> handlerClazz = null;
		// An enclosed-tag child without xsi:type gets no handler and is ignored, since null is
		// returned.
		if (entity.getEnclosedEntityTagName().equals(localName)) {
			// xsi:type is read by namespace URI and local name, so any prefix bound to the XML
			// Schema instance namespace works.
			String type = atts.getValue("http://www.w3.org/2001/XMLSchema-instance", "type");
			if (type != null)
				handlerClazz = getHandlerClazz(type, true);
		} else
			handlerClazz = getHandlerClazz(localName, false);

		if (handlerClazz != null) {
			try {
				// Handle sub-shape
				AbstrIdEntityTagHandler<X> handler = (AbstrIdEntityTagHandler<X>) handlerClazz.newInstance();
				// Children share the same vocabulary, so nested elements resolve against the same
				// tag set.
				handler.setPossibleTags(getPossibleTags());
				if (tagHandlers == null)
					tagHandlers = new ArrayList<AbstrIdEntityTagHandler<X>>();
				// Registered before startEntity, so its entity is collected at closeTag.
				tagHandlers.add(handler);
				handler.startEntity(uri, atts);
				return handler;
			} catch (InstantiationException e) {
				log.error("Caught InstanciationException:", e);
				throw new SAXException(e);
			} catch (IllegalAccessException e) {
				log.error("Caught IllegalAccessException:", e);
				throw new SAXException(e);
			}
		} else
			return null;
	}
}
