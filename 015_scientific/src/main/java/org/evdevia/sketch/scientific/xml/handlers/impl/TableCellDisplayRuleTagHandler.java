/*
 * Reads one table-cell display rule after the base display-rule handler has read the common
 * attributes. Colours are resolved by id through the deserialization context, the font by name,
 * and the font size as a double. Each property is set only when its attribute is present.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.xml.handlers.AbstrDisplayRuleTagHandler;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TableCellDisplayRuleTagHandler extends AbstrDisplayRuleTagHandler<TableCellDisplayRule> {

	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
	}

	@Override
	protected void initEntity() {
		// An entity already placed in the handler is kept rather than replaced.
		if (entity == null)
			entity = new TableCellDisplayRule();
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		return null;
	}

	@Override
	public void startEntity(String uri, final Attributes atts) throws SAXException {
		super.startEntity(uri, atts);
		final DeserializationContext context = DeserializationContext.getInstance();
		String value = atts.getValue("background-color");
		if (value != null)
			entity.setBackgroundColor(context.resolveColorId(value));
		value = atts.getValue("font");
		if (value != null)
			entity.setFont(Font.getFontForName(value));
		value = atts.getValue("font-size");
		// Double.valueOf turns "12.5" into 12.5 but throws NumberFormatException for text such as
		// "12pt", which ends the parse.
		if (value != null)
			entity.setFontSize(Double.valueOf(value));
		value = atts.getValue("text-color");
		if (value != null)
			entity.setTextColor(context.resolveColorId(value));
	}
}
