/*
 * Builds a DataUrlTableCell. It adds min and max bounds, a time zone and a disposition to the URL
 * cell attributes its superclass reads. It hands nested border and display-rules elements to
 * dedicated handlers kept in fields. closeTag then copies the parsed border and the rule list onto
 * the cell before the superclass finishes.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.scientific.entities.DataUrlTableCell;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.types.DataDisposition;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrUrlTableCellTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UrlDataCellTagHandler extends AbstrUrlTableCellTagHandler<DataUrlTableCell> {
	private TableCellBorderTagHandler tcbth;
	/**
	 * Created up front, so closeTag always has a handler to read rules from, even when no
	 * display-rules element appeared. Each display-rules child replaces it with a fresh handler.
	 */
	private TableCellDisplayRuleListTagHandler displayRuleListTagHandler = new TableCellDisplayRuleListTagHandler();

	@Override
	protected void initEntity() {
		if (entity == null)
			entity = new DataUrlTableCell();
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		super.startEntity(uri, attr);
		entity.setMin(parseDouble(uri, attr, "min"));
		entity.setMax(parseDouble(uri, attr, "max"));
		// An unrecognised time zone ID becomes GMT through TimeZone.getTimeZone. disposition is
		// mapped through DataDisposition.getForString only when the attribute exists, and
		// otherwise the cell's current value is kept.
		String tz = attr.getValue("timezone");
		if (tz != null)
			entity.setTimeZone(TimeZone.getTimeZone(tz));
		final String disp = attr.getValue("disposition");
		if (disp != null)
			entity.setDisposition(DataDisposition.getForString(disp));
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		if (ScientificTagName.TABLECELL_BORDER.getLocalName().equals(localName)) {
			tcbth = new TableCellBorderTagHandler();
			tcbth.startEntity(uri, atts);
			return tcbth;
		} else if (localName.equals("display-rules")) {
			displayRuleListTagHandler = new TableCellDisplayRuleListTagHandler();
			displayRuleListTagHandler.startEntity(uri, atts);
			return displayRuleListTagHandler;
		} else
			return super.startChildElement(uri, localName, name, atts);
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// Both results are copied before super.closeTag runs. If several border elements occur,
		// only the handler of the last one is kept here.
		if (tcbth != null)
			entity.setInnerBorder((TableCellBorder) tcbth.getParsedEntity());
		if (displayRuleListTagHandler != null) {
			List<AbstrDisplayRule> displayRules = displayRuleListTagHandler.getDisplayRules();
			entity.setDisplayRules(displayRules);
		}
		super.closeTag(uri, localName, name);
	}
}
