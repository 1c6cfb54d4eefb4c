/*
 * Copies a scale element's font, size, scale type and time zone onto an Axis supplied by its
 * parent handler. The element takes no children or text.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.TimeZone;

import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.types.ScaleType;
import org.evdevia.sketch.scientific.xml.handlers.AbstrEntitySupportTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ScaleMetricTagHandler extends AbstrEntitySupportTagHandler<Axis> {

	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		return null;
	}

	@Override
	public void closeTag(final String uri, final String localName, final String name) throws SAXException {
	}

	@Override
	public void startEntity(final String uri, final Attributes atts) throws SAXException {
		// With no axis set, the attributes are skipped and no error is raised.
		if (entity == null)
			return;
		entity.setScaleFont(Font.getFontForName(atts.getValue("font")));
		entity.setScaleFontSize(parseDouble(uri, atts, "size"));
		entity.setType(ScaleType.getForString(atts.getValue("type")));
		final String tz = atts.getValue("timezone");
		// TimeZone.getTimeZone returns GMT for an id it does not recognise. Without the attribute,
		// the axis keeps its current zone.
		if (tz != null)
			entity.setTimeZone(TimeZone.getTimeZone(tz));
	}

}
