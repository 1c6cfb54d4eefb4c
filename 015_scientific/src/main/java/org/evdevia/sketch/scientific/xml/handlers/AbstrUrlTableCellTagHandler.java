/*
 * Extends the common table cell attributes for cells whose content is a string: a url attribute,
 * when present, becomes the cell's content, and it is applied after all the shared cell
 * attributes.
 */
package org.evdevia.sketch.scientific.xml.handlers;

import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrUrlTableCellTagHandler<T extends AbstrTableCell<String>> extends AbstrTableCellTagHandler<T> {

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		super.startEntity(uri, attr);

		// With no url attribute the content is left unchanged.
		String s = attr.getValue("url");
		if (s != null)
			entity.setContent(s);
	}
}
