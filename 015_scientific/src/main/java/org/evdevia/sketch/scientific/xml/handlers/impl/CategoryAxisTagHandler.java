/*
 * Reads a category axis element into a CategoryAxis. The element has attributes only: scale font,
 * scale font size, tick length, and two stroke styles given as ids and resolved through the shared
 * DeserializationContext. Child elements and text are ignored.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.sketch.scientific.entities.CategoryAxis;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryAxisTagHandler extends AbstrIdEntityTagHandler<CategoryAxis> {
	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		super.startEntity(uri, atts);

		// Scale font, font size and tick length are set even when their attributes are absent;
		// handling of null is left to the helpers.
		entity.setScaleFont(Font.getFontForName(atts.getValue("scale-font")));
		entity.setScaleFontSize(parseDouble(uri, atts, "scale-font-size"));
		entity.setTickLength(parseDouble(uri, atts, "tick-length"));
		String strokeStyleId = atts.getValue("grid-stroke-style");
		String axisStrokeStyleId = atts.getValue("axis-stroke-style");

		// Each stroke style is looked up only when its id attribute is present, so a missing id
		// leaves that style unchanged.
		DeserializationContext ctxt = DeserializationContext.getInstance();
		if (strokeStyleId != null)
			entity.setGridStrokeStyle(ctxt.resolveStrokeStyleId(strokeStyleId));
		if (axisStrokeStyleId != null)
			entity.setAxisStrokeStyle(ctxt.resolveStrokeStyleId(axisStrokeStyleId));
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// Ignores
	}

	/**
	 * Returns null for every child, so this handler accepts no nested content.
	 */
	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// Ignore
	}

	@Override
	protected void initEntity() {
		// Each call creates a new CategoryAxis.
		this.entity = new CategoryAxis();
	}


}
