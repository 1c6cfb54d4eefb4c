/*
 * Builds a Polyline from an XML element during SAX parsing. startChildElement first lets the
 * superclass claim a child. If the superclass declines and the child is a polypoint, it creates a
 * PolyPointTagHandler, records it and returns it so that the parser sends that child's events to
 * it. closeTag later appends each recorded handler's parsed entity to the polyline's point list,
 * then delegates to the superclass. The tagHandlers list is the state that carries results between
 * these two calls.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.shapes.entities.Polyline;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PolylineTagHandler extends
		AbstrVisibleShapeTagHandler<Polyline> {
	private final static Logger log = LoggerFactory.getLogger(PolylineTagHandler.class);

	/**
	 * Holds the handlers for polypoint children in the order they were opened. The list is created
	 * on the first such child and set back to null once closeTag has copied their results, so a
	 * polyline with no points never allocates it.
	 */
	private List<PolyPointTagHandler> tagHandlers;

	/**
	 * Creates a Polyline only when no entity is set, so an entity that is already assigned is
	 * filled rather than replaced.
	 */
	protected void initEntity() {
		if (entity == null) {
			entity = new Polyline();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		// Points are read from the child handlers only here, after their elements have closed. For
		// example, three polypoint children give three points, appended in the order they
		// appeared.
		if (tagHandlers != null) {
			for (PolyPointTagHandler th : tagHandlers) {
				entity.getPoints().add(th.getParsedEntity());
			}
			tagHandlers = null;
		}
		// The points are added before the superclass's closing logic runs.
		super.closeTag(uri, localName, name);
	}

	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}
	
	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");

		// The superclass gets the first chance to claim any child; the polypoint check runs only
		// when it returns null.
		SAXTagHandler superTagHandler = super.startChildElement(uri, localName, name, atts);
		if (superTagHandler != null) {
			return superTagHandler;
		}
		if (localName.equals(VisibleShapeTagName.POLYPOINT.toString())) {
			if (tagHandlers == null) {
				tagHandlers = new ArrayList<PolyPointTagHandler>();
			}
			// The new handler is registered and started with the child's attributes before it is
			// returned to the parser.
			PolyPointTagHandler tagHandler = new PolyPointTagHandler();
			tagHandlers.add(tagHandler);
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		return super.startChildElement(uri, localName, name, atts);
	}
}
