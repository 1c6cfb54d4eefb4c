/*
 * Collects the display rules listed under one element. Each table-cell-display-rule child gets its
 * own handler. When the list element closes, the parsed rules are gathered in document order into
 * a list that getDisplayRules returns.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.xml.handlers.AbstrDisplayRuleTagHandler;
import org.evdevia.sketch.entities.xml.handlers.AbstrEntityTagHandler;
import org.evdevia.sketch.scientific.entities.TableCellDisplayRule;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TableCellDisplayRuleListTagHandler extends AbstrEntityTagHandler<TableCellDisplayRule>
	implements SAXTagHandler {

	/**
	 * Pending rule handlers, added by startChildElement and drained by closeTag.
	 */
	private List<AbstrDisplayRuleTagHandler<?>> handlers;
	/**
	 * Stays null until a rule is collected, so getDisplayRules returns null for a list with no
	 * rules.
	 */
	private List<AbstrDisplayRule> displayRuleList;

	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		if (handlers == null)
			handlers = new ArrayList<>();
		AbstrDisplayRuleTagHandler<?> th = null;
		// Only this child name is accepted. Any other name throws IllegalArgumentException instead
		// of being ignored, as the other handlers here do.
		if ("table-cell-display-rule".equals(localName)) {
			th = new TableCellDisplayRuleTagHandler();
			th.startEntity(uri, atts);
			handlers.add(th);
			return th;
		}
		throw new IllegalArgumentException("No [" + localName + "] allowed at this point.");
	}

	@Override
	public void closeTag(final String uri, final String localName, final String name) throws SAXException {
		if (handlers != null) {
			for (final AbstrDisplayRuleTagHandler<?> th : handlers) {
				if (displayRuleList == null)
					displayRuleList = new ArrayList<>();
				// Each handler's rule is read only now, after its own element has closed.
				AbstrDisplayRule displayRule = th.getParsedEntity();
				displayRuleList.add(displayRule);
			}
			handlers.clear();
		}
		// Dropping the handlers means a repeated closeTag adds nothing. displayRuleList keeps its
		// rules, and a later close on this handler appends to them.
		handlers = null;
	}

	public List<AbstrDisplayRule> getDisplayRules() {
		return displayRuleList;
	}

	@Override
	protected void initEntity() {
		if (entity == null)
			entity = new TableCellDisplayRule();
	}
}
