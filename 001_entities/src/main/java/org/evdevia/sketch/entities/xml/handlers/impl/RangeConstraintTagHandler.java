/*
 * Configures a RangeConstraint entirely from its opening tag, after the superclass setup.
 * live-data defaults to false, and max and min each default to 0.0. precision is required as an
 * integer, and a timezone ID is optional. The remaining callbacks only log, and children are
 * ignored.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.TimeZone;

import org.evdevia.sketch.entities.constraints.RangeConstraint;
import org.evdevia.sketch.entities.xml.handlers.AbstrConstraintTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RangeConstraintTagHandler extends AbstrConstraintTagHandler<RangeConstraint> {

	private static final Logger log = LoggerFactory.getLogger(RangeConstraintTagHandler.class);

	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length + "])");
		}
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		}
		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		super.startEntity(uri, attr);

		// Example: an element with no live-data attribute yields a constraint with live data
		// false.
		Boolean liveData = parseBooleanObject(uri, attr, "live-data");
		if (liveData == null) {
			entity.setLiveData(false);
		} else {
			entity.setLiveData(liveData);
		}

		// Example: max="100" with no min stores max 100.0 and min 0.0. Values are stored as given,
		// with no comparison between them.
		Double max = parseDouble(uri, attr, "max");
		if (max == null) {
			entity.setMax(0.0);
		} else {
			entity.setMax(max);
		}

		Double min = parseDouble(uri, attr, "min");
		if (min == null) {
			entity.setMin(0.0);
		} else {
			entity.setMin(min);
		}

		// precision is mandatory. Integer.parseInt throws an unchecked NumberFormatException when
		// the attribute is absent or not an integer, and that exception escapes startEntity.
		entity.setPrecision(Integer.parseInt(attr.getValue("precision")));
		String tzID = attr.getValue("timezone");
		if (tzID != null) {
			// TimeZone.getTimeZone falls back to GMT for an unrecognised ID instead of failing.
			// Without the attribute, the setter is never called.
			entity.setTimeZone(TimeZone.getTimeZone(tzID));
		}
	}

	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		}
	}

	@Override
	protected void initEntity() {
		// Lazy creation keeps an existing entity when initEntity runs again.
		if (entity == null) {
			entity = new RangeConstraint();
		}
	}

}
