/*
 * Builds a RichtextUrlTableCell. It adds display-rules child parsing to its superclass's URL cell
 * handling, and in closeTag it stores the parsed rule list on the cell before delegating.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.List;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.scientific.entities.RichtextUrlTableCell;
import org.evdevia.sketch.scientific.xml.handlers.AbstrUrlTableCellTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class UrlTextCellTagHandler extends AbstrUrlTableCellTagHandler<RichtextUrlTableCell> {
	/**
	 * Stays null until a display-rules child is seen, so a cell without one never has
	 * setDisplayRules called.
	 */
	private TableCellDisplayRuleListTagHandler displayRuleListTagHandler;

	@Override
	protected void initEntity() {
		if (entity == null)
			entity = new RichtextUrlTableCell();
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		// Each display-rules element gets a fresh handler, so when the element repeats only the
		// last rule list reaches the cell.
		if (localName.equals("display-rules")) {
			displayRuleListTagHandler = new TableCellDisplayRuleListTagHandler();
			displayRuleListTagHandler.startEntity(uri, atts);
			return displayRuleListTagHandler;
		} else
			return super.startChildElement(uri, localName, name, atts);
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (displayRuleListTagHandler != null) {
			List<AbstrDisplayRule> displayRules = displayRuleListTagHandler.getDisplayRules();
			entity.setDisplayRules(displayRules);
		}
		super.closeTag(uri, localName, name);
	}
}
