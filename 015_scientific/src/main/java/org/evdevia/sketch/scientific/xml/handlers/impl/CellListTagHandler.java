/*
 * Collects table cells from a list element. Each recognised cell child gets a typed cell handler,
 * and closeTag turns those handlers, in document order, into the list returned by getCells.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrTableCellTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CellListTagHandler implements SAXTagHandler {
    /**
     * Created lazily on the first child and discarded in closeTag, so each list element starts
     * with no handlers.
     */
    private List<AbstrTableCellTagHandler<?>> handlers;

    private List<AbstrTableCell<?>> cellList;

    public void processCharacters(char[] ch, int start, int length) throws SAXException {
    }

    public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
            throws SAXException {
        if (handlers == null) {
            handlers = new ArrayList<AbstrTableCellTagHandler<?>>();
        }

        AbstrTableCellTagHandler<?> th = null;

        // Four cell kinds are recognised. For any other name th stays null, nothing is recorded
        // and null is returned.
        if (ScientificTagName.STATIC_TABLECELL.getLocalName().equals(localName)) {
            th = new StaticTextCellTagHandler();
        } else if (ScientificTagName.URL_TEXTCELL.getLocalName().equals(localName)) {
            th = new UrlTextCellTagHandler();
        } else if (ScientificTagName.URL_DATACELL.getLocalName().equals(localName)) {
            th = new UrlDataCellTagHandler();
        } else if (ScientificTagName.TIMEKEY_DATACELL.getLocalName().equals(localName)) {
            th = new TimeKeyCellTagHandler();
        }
        if (th != null) {
            // Every cell handler is given the range constraint reference as its only possible tag,
            // and this is set before startEntity is called.
            List<IEnumTagName> pt = new ArrayList<IEnumTagName>();
            pt.add(ConstraintTagName.RANGE_CONSTRAINT_REFERENCE);
            th.setPossibleTags(pt);
            th.startEntity(uri, atts);
            handlers.add(th);
        }
        return th;
    }

    public void closeTag(String uri, String localName, String name) throws SAXException {
        // A new list is built on every close, so getCells returns an empty list for a list element
        // without cells, and null only before the first closeTag.
        cellList = new ArrayList<AbstrTableCell<?>>();
        if (handlers != null) {
            for (AbstrTableCellTagHandler<?> th : handlers) {
                cellList.add((AbstrTableCell<?>) th.getParsedEntity());
            }
            handlers.clear();
        }
        handlers = null;
    }

    public List<AbstrTableCell<?>> getCells() {
        return cellList;
    }
}
