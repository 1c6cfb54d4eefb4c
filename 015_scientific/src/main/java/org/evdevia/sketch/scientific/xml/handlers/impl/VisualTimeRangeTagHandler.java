/*
 * Fills a VisualTimeRange from the attributes of one element and ignores its text and children.
 * The from and to bounds, the time zone and the symbol size are parsed directly. Stroke and fill
 * style attributes hold IDs resolved through the singleton DeserializationContext.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.FillStyle;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.PointSymbol;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class VisualTimeRangeTagHandler extends AbstrIdEntityTagHandler<VisualTimeRange> {
	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		super.startEntity(uri, atts);
		// from and to are set only when present; a non-numeric value throws NumberFormatException
		// from Double.parseDouble.
		String value = atts.getValue("from");
		if (value != null)
			entity.setFrom(Double.parseDouble(value));
		value = atts.getValue("to");
		if (value != null)
			entity.setTo(Double.parseDouble(value));
		value = atts.getValue("timezone");
		if (value != null)
			entity.setTimeZone(TimeZone.getTimeZone(value));

		// stroke-style and fill-style are resolved and set even when the attribute is absent, so
		// the resolver then receives a null ID.
		DeserializationContext ctxt = DeserializationContext.getInstance();
		StrokeStyle lineStyle = ctxt.resolveStrokeStyleId(atts.getValue("stroke-style"));
		entity.setStrokeStyle(lineStyle);
		FillStyle fillStyle = ctxt.resolveFillStyleId(atts.getValue("fill-style"));
		entity.setFillStyle(fillStyle);
		// Unlike the other optional attributes, a missing symbol sets the symbol to null instead
		// of leaving it unchanged.
		String symbolValue = atts.getValue("symbol");
		if (symbolValue != null)
			entity.setSymbol(PointSymbol.getStyleForName(symbolValue));
		else
			entity.setSymbol(null);
		value = atts.getValue("symbol-size");
		if (value != null)
			entity.setSymbolSize(Double.parseDouble(value));
		// The symbol stroke style is resolved only when the attribute exists, so otherwise its
		// current value is kept.
		value = atts.getValue("symbol-stroke-style");
		if (value != null) {
			StrokeStyle symbolStrokeStyle = ctxt.resolveStrokeStyleId(value);
			entity.setSymbolStrokeStyle(symbolStrokeStyle);
		}
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
	}

	@Override
	protected void initEntity() {
		// Unlike the table cell handlers, this has no null check and always replaces any existing
		// entity with a new VisualTimeRange.
		entity = new VisualTimeRange();
	}
}
