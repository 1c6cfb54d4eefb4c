/*
 * Parses display rules by copying the "result-property-key" attribute onto the rule after entity
 * creation and id handling.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrDisplayRuleTagHandler<T extends AbstrDisplayRule> extends
		AbstrIdEntityTagHandler<T> {

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		super.startEntity(uri, attr);
		entity.setResultPropertyKey(attr.getValue("result-property-key"));
	}
}
