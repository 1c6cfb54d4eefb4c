/*
 * Builds one StrokeStyle from the attributes of a single element, with no use for child elements
 * or text. All the work happens in startEntity: the base class handles its attributes first, then
 * cap, dash and join styles are looked up by name and dash length, miter limit and thickness are
 * read as doubles. The palette handler calls startEntity when the element opens and later reads
 * the result with getParsedEntity.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.style.LineCapStyle;
import org.evdevia.sketch.entities.style.LineDashStyle;
import org.evdevia.sketch.entities.style.LineJoinStyle;
import org.evdevia.sketch.entities.xml.handlers.AbstrColoredPaletteElementTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StrokeStyleTagHandler extends AbstrColoredPaletteElementTagHandler<StrokeStyle> {
	private static final Logger log = LoggerFactory.getLogger(StrokeStyleTagHandler.class);

	@Override
	protected void initEntity() {
		// Keeps an entity that already exists rather than replacing it.
		if (entity == null)
			entity = new StrokeStyle();
	}

	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
	}

	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length + "])");
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");

		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		// Base-class attributes are handled first; the stroke-specific values below are set on
		// that same entity.
		super.startEntity(uri, attr);

		// If an attribute is absent, SAX getValue returns null, and that null goes straight to the
		// name lookup.
		entity.setCapStyle(LineCapStyle.getStyleForName(attr.getValue("cap-style")));
		// Numeric attributes go through parseDouble with the namespace uri and the attribute name;
		// the three style names are read as plain strings.
		entity.setDashLength(parseDouble(uri, attr, "dash-length"));
		entity.setDashStyle(LineDashStyle.getStyleForName(attr.getValue("dash-style")));
		entity.setJoinStyle(LineJoinStyle.getStyleForName(attr.getValue("join-style")));
		entity.setMiterLimit(parseDouble(uri, attr, "miter-limit"));
		entity.setThickness(parseDouble(uri, attr, "thickness"));
	}
}
