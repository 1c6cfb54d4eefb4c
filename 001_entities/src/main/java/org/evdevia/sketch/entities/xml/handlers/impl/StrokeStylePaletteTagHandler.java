/*
 * Collects the stroke styles nested in a palette element into one palette and hands that palette
 * to the context. For each stroke-style child, startChildElement creates a StrokeStyleTagHandler,
 * starts it with the child's attributes and returns it, keeping it in a list. closeTag then takes
 * each handler's parsed entity in list order, adds it to the palette, passes the palette to
 * ctxt.setStrokes and drops the list. Other child elements get no handler.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.palette.StrokeStylePalette;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrPaletteTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StrokeStylePaletteTagHandler extends AbstrPaletteTagHandler<StrokeStylePalette> {

	public StrokeStylePaletteTagHandler(AbstrPaletteContainer ctxt) {
		super(ctxt);
	}

	private final static Logger log = LoggerFactory.getLogger(StrokeStylePaletteTagHandler.class);

	/**
	 * Child handlers in the order their elements appeared; created on the first stroke-style
	 * child, null when there were none and again after closeTag.
	 */
	private List<StrokeStyleTagHandler> strokeStyleTagHandlers;

	@Override
	protected void initEntity() {
		// An existing palette is kept, so initEntity never discards styles already added.
		if (entity == null)
			entity = new StrokeStylePalette();
	}

	/**
	 * Adds the stroke styles parsed by the child tag-handlers to the palette
	 * and hands the palette over to the context.
	 */
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		
		// With no stroke-style children the list is null, and an empty palette is still handed to
		// the context below.
		if (strokeStyleTagHandlers != null) {
			for (StrokeStyleTagHandler th : strokeStyleTagHandlers) {
				StrokeStyle ss = th.getParsedEntity();
				entity.add(ss);
			}
		}
		// Runs whether or not any style was added.
		ctxt.setStrokes(entity);
		// Clearing the list means a repeated closeTag cannot add the same styles to the palette
		// twice.
		strokeStyleTagHandlers = null;
	}

	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length + "])");
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");

		// Only the local name is compared; the namespace uri does not affect the match.
		if (localName.equals(BaseTagName.STROKE_STYLE.getLocalName())) {
			if (strokeStyleTagHandlers == null)
				strokeStyleTagHandlers = new ArrayList<StrokeStyleTagHandler>();

			StrokeStyleTagHandler tagHandler = new StrokeStyleTagHandler();
			strokeStyleTagHandlers.add(tagHandler);
			// The child's attributes are applied here, before the handler is returned and receives
			// its own events.
			tagHandler.startEntity(uri, atts);

			return tagHandler;
		}
		
		return null;
	}
}
