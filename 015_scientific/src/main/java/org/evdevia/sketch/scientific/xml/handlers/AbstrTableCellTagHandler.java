/*
 * Reads the attributes shared by all table cells into the cell entity. Every attribute is
 * optional, and a missing one leaves the entity's current value as it is. Plain numbers are parsed
 * directly, while alignment, font and line wrap go through their own lookup helpers. Colours are
 * given as ids and resolved through the shared DeserializationContext. Character content inside
 * the cell element is ignored.
 */
package org.evdevia.sketch.scientific.xml.handlers;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.style.LineWrap;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrTableCellTagHandler<T extends AbstrTableCell<?>> extends AbstrScientificShapeTagHandler<T> {

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// Ignore
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		// The base shape attributes are handled first, and the cell-specific ones after them.
		super.startEntity(uri, attr);

		String s;

		// Integer.valueOf throws NumberFormatException for text such as "two". For example,
		// colspan="2" gives setColspan(2), and with no colspan attribute the setter is not called.
		s = attr.getValue("colspan");
		if (s != null)
			entity.setColspan(Integer.valueOf(s));
		s = attr.getValue("rowspan");
		if (s != null)
			entity.setRowspan(Integer.valueOf(s));
		s = attr.getValue("alignment");
		if (s != null)
			entity.setAlignment(Alignment.getAlignmentForString(s));
		s = attr.getValue("angle");
		if (s != null)
			entity.setAngle(Double.valueOf(s));
		s = attr.getValue("font");
		if (s != null)
			entity.setFont(Font.getFontForName(s));
		s = attr.getValue("font-size");
		if (s != null)
			entity.setFontSize(Double.valueOf(s));
		s = attr.getValue("line-skip");
		if (s != null)
			entity.setLineSkip(Double.valueOf(s));
		s = attr.getValue("line-wrap");
		if (s != null)
			entity.setLineWrap(LineWrap.getLineWrapForString(s));
		s = attr.getValue("padding-left");
		if (s != null)
			entity.setPaddingLeft(Double.valueOf(s));
		s = attr.getValue("padding-right");
		if (s != null)
			entity.setPaddingRight(Double.valueOf(s));
		s = attr.getValue("padding-top");
		if (s != null)
			entity.setPaddingTop(Double.valueOf(s));
		s = attr.getValue("padding-bottom");
		if (s != null)
			entity.setPaddingBottom(Double.valueOf(s));

		// Colour attributes hold ids that are looked up in this context, not literal colour
		// values. Both colours use the same context instance.
		DeserializationContext ctx = DeserializationContext.getInstance();

		s = attr.getValue("background-color");
		if (s != null)
			entity.setBackgroundColor(ctx.resolveColorId(s));
		s = attr.getValue("text-color");
		if (s != null)
			entity.setTextColor(ctx.resolveColorId(s));

	}
}
