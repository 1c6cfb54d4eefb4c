/*
 * Fills the legend settings of a Graph supplied by the parent handler instead of creating an
 * entity of its own. startEntity copies the legend attributes onto that graph, so the graph must
 * be set before it runs, as GraphTagHandler does. An optional point child is parsed by a
 * sub-handler, and its result becomes the legend position when the element closes.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.xml.handlers.AbstrEntitySupportTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class LegendTagHandler extends AbstrEntitySupportTagHandler<Graph> {

	/**
	 * Only the most recent point child is kept.
	 */
	private PointTagHandler tagHandler;

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
		throws SAXException {
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			tagHandler = new PointTagHandler();
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (tagHandler != null)
			entity.setLegendP1((Point)tagHandler.getParsedEntity());
	}

	@Override
	public void startEntity(final String uri, final Attributes atts) throws SAXException {
		// Boolean.valueOf yields false for a missing value or any value other than "true", so a
		// legend with no visible attribute is hidden.
		entity.setShowLegends(Boolean.valueOf(atts.getValue("visible")));
		entity.setLegendWidth(parseDouble(uri, atts, "width"));
		entity.setLegendFontSize(parseDouble(uri, atts, "font-size"));
		entity.setLegendLineSkip(parseDouble(uri, atts, "line-skip"));
		entity.setLegendHeader(atts.getValue("header"));
		entity.setLegendFont(Font.getFontForName(atts.getValue("font")));
		// The column count is changed only when the attribute is present.
		final Integer c = parseInteger(uri, atts, "columns");
		if (c != null)
			entity.setLegendColumns(c);
	}

}
