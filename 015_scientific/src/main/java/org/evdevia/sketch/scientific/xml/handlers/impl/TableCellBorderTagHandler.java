/*
 * Reads one table cell border from its element's attributes: its orientation, and its stroke style
 * resolved by id through the shared deserialization context. The element has no children or text
 * and needs no closing work.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.entities.xml.handlers.AbstrEntityTagHandler;
import org.evdevia.sketch.scientific.entities.TableCellBorder;
import org.evdevia.sketch.scientific.entities.types.CellBorderOrientation;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TableCellBorderTagHandler extends AbstrEntityTagHandler<TableCellBorder> {

	public TableCellBorderTagHandler() {
		super();
	}

	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
	}

	@Override
	public void startEntity(final String uri, final Attributes attr) throws SAXException {
		// The base handler starts the entity before the border-specific attributes are applied.
		super.startEntity(uri, attr);
		final String orientation = attr.getValue("orientation");
		// Both attributes are optional; when one is absent, the border keeps the value the entity
		// already has.
		if (orientation != null)
			entity.setOrientation(CellBorderOrientation.getForString(orientation));
		final String stroke = attr.getValue("stroke-style");
		if (stroke != null) {
			final DeserializationContext ctxt = DeserializationContext.getInstance();
			final StrokeStyle sstyle = ctxt.resolveStrokeStyleId(stroke);
			entity.setStroke(sstyle);
		}
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		return null;
	}

	@Override
	public void closeTag(final String uri, final String localName, final String name) throws SAXException {
	}

	@Override
	protected void initEntity() {
		// An entity already placed in the handler is kept rather than replaced.
		if (entity == null)
			entity = new TableCellBorder();
	}

}
