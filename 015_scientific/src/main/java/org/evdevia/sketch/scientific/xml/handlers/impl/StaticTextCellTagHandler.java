/*
 * Parses a table cell whose content is either simple text or rich text, each read by its own
 * sub-handler. The handler for whichever text child appears is kept until the cell closes, and its
 * result then becomes the cell content. Other children are passed to the base cell handler.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.scientific.entities.RichtextTableCell;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrTableCellTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class StaticTextCellTagHandler extends AbstrTableCellTagHandler<RichtextTableCell> {

	/**
	 * When closeTag runs, the simple text handler is checked first, so if both handlers were set
	 * the simple text would become the content.
	 */
	private SimpleTextTagHandler simpleTextHandler;
	private RichtextTagHandler richTextHandler;

	public StaticTextCellTagHandler() {
		super();
	}

	@Override
	protected void initEntity() {
		if (entity == null)
			entity = new RichtextTableCell();
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		if (localName.equals(ScientificTagName.SIMPLETEXT.getLocalName())) {
			simpleTextHandler = new SimpleTextTagHandler();
			return simpleTextHandler;
		}
		else if (localName.equals(ScientificTagName.RICHTEXT.getLocalName())) {
			richTextHandler = new RichtextTagHandler();
			richTextHandler.startEntity(localName, atts);
			return richTextHandler;
		}
		
		// Any other child falls through to the base table-cell handler.
		return super.startChildElement(uri, localName, name, atts);
	}
	@Override
	public void closeTag(final String uri, final String localName, final String name) throws SAXException {
		// Each field is cleared after its content is applied, so a later close does not apply the
		// same content again.
		if (simpleTextHandler != null) {
			entity.setContent(simpleTextHandler.getParsedEntity());
			simpleTextHandler = null;
		} else if (richTextHandler != null) {
			entity.setContent((ITextEntity)richTextHandler.getParsedEntity());
			richTextHandler = null;
		}
		// The base close runs only after the content has been set.
		super.closeTag(uri, localName, name);
	}


}
