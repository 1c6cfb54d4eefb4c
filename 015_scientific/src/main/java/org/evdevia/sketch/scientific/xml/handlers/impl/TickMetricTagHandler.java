/*
 * Copies tick attributes of an axis element onto the handler's Axis, and ignores the element's
 * text and any child elements.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.xml.handlers.AbstrEntitySupportTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TickMetricTagHandler extends AbstrEntitySupportTagHandler<Axis> {
	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
	}

	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		// No Axis is created in this handler, so if none was supplied beforehand every attribute
		// is skipped.
		if (entity == null)
			return;
		entity.setnTicks(parseInteger(uri, atts, "number"));
		entity.setTickDistance(parseDouble(uri, atts, "distance"));
		String distanceSeconds = atts.getValue("distance-seconds");
		// distance-seconds is read with Long.valueOf, so a non-numeric value throws
		// NumberFormatException instead of being ignored.
		if (distanceSeconds != null)
			entity.setTickDistanceSeconds(Long.valueOf(distanceSeconds));
		// aligned is applied only when present, which keeps the Axis's current value otherwise;
		// subticks and outer-ticks below are passed on even when the result is null.
		Boolean aligned = parseBooleanObject(uri, atts, "aligned");
		if (aligned != null)
			entity.setAligned(aligned);
		entity.setSubticks(parseBooleanObject(uri, atts, "subticks"));
		entity.setTickSize(parseDouble(uri, atts, "size"));
		entity.setTickLineWidth(parseDouble(uri, atts, "line-width"));
		entity.setOuterTicks(parseBooleanObject(uri, atts, "outer-ticks"));
	}
}
