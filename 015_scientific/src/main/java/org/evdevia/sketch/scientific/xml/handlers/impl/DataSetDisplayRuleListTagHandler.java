/*
 * Gathers the display rules of a data set. Each "dataset-display-rule" child is parsed by its own
 * handler, and closeTag converts those handlers, in order, into the list returned by
 * getDisplayRules.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.base.AbstrDisplayRule;
import org.evdevia.sketch.entities.xml.handlers.AbstrDisplayRuleTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DataSetDisplayRuleListTagHandler implements SAXTagHandler {
    private List<AbstrDisplayRuleTagHandler<?>> handlers;
    private List<AbstrDisplayRule> displayRuleList;

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
    }

    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
        if (handlers == null) {
            handlers = new ArrayList<AbstrDisplayRuleTagHandler<?>>();
        }
        AbstrDisplayRuleTagHandler<?> th = null;
        if ("dataset-display-rule".equals(localName)) {
            th = new DataSetDisplayRuleTagHandler();
            th.startEntity(uri, atts);
            handlers.add(th);
            return th;
        } else {
            // Any other child name aborts parsing with an unchecked exception rather than being
            // skipped.
            throw new IllegalArgumentException("No [" + localName + "] allowed at this point.");
        }

    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        if (handlers != null) {
            for (AbstrDisplayRuleTagHandler<?> th : handlers) {
                // The result list is created only once a rule exists and is never reset. It
                // therefore stays null when no rule child appeared, and later closes append to the
                // same list.
                if (displayRuleList == null) {
                    displayRuleList = new ArrayList<AbstrDisplayRule>();
                }
                displayRuleList.add((AbstrDisplayRule) th.getParsedEntity());
            }
            handlers.clear();
        }
        handlers = null;
    }

    public List<AbstrDisplayRule> getDisplayRules() {
        return displayRuleList;
    }


}
