/*
 * Builds a TimeKeyTableCell from a table cell element. startEntity adds a time zone and a
 * precision to what the superclass reads. A nested border element gets its own
 * TableCellBorderTagHandler, kept in a field so that closeTag can copy its parsed entity onto the
 * cell before delegating.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.TimeZone;

import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.TimeKeyTableCell;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrTableCellTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TimeKeyCellTagHandler extends AbstrTableCellTagHandler<TimeKeyTableCell> {
	private TableCellBorderTagHandler tcbth;

	@Override
	protected void initEntity() {
		if (entity == null)
			entity = new TimeKeyTableCell();
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		super.startEntity(uri, attr);
		// TimeZone.getTimeZone returns GMT for an ID it does not recognise, so a misspelt zone
		// name quietly becomes GMT.
		String timezone = attr.getValue("timezone");
		if (timezone != null)
			entity.setContent(TimeZone.getTimeZone(timezone));
		// precision must be present: a missing attribute reaches Integer.parseInt as null and
		// throws NumberFormatException.
		entity.setPrecision(Integer.parseInt(attr.getValue("precision")));
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		if (ScientificTagName.TABLECELL_BORDER.getLocalName().equals(localName)) {
			tcbth = new TableCellBorderTagHandler();
			tcbth.startEntity(uri, atts);
			return tcbth;
		} else
			return super.startChildElement(uri, localName, name, atts);
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (tcbth != null)
			entity.setInnerBorder((TableCellBorder) tcbth.getParsedEntity());
		super.closeTag(uri, localName, name);
	}
}
