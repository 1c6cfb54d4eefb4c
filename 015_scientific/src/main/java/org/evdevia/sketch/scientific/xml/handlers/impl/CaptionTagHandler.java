/*
 * Fills a Caption from a caption element. startEntity reads font, size, distance, position and
 * line skip. A simpletext or richtext child gets a new text handler, and closeTag turns that
 * handler's result into the caption label. Other children and character content are ignored.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.scientific.entities.Caption;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CaptionTagHandler extends AbstrScientificShapeTagHandler<Caption> {

	private RichtextTagHandler richTextHandler;
	private SimpleTextTagHandler simpleTextHandler;

	public CaptionTagHandler() {
		super();
	}

	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		super.startEntity(uri, atts);

		// These four setters are called even when the attribute is absent; what they do with null
		// is left to the lookup and parse helpers.
		entity.setFont(Font.getFontForName(atts.getValue("font")));
		entity.setFontSize(parseDouble(uri, atts, "font-size"));
		entity.setDistance(parseDouble(uri, atts, "distance"));
		entity.setPosition(Alignment.getAlignmentForString(atts.getValue("position")));
		// With no line-skip attribute the caption gets 1.0, not its previous value.
		Double lineSkip = parseDouble(uri, atts, "line-skip");
		if (lineSkip != null)
			entity.setLineSkip(lineSkip);
		else 
			entity.setLineSkip(1.0);
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// Ignore
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		// The simple text handler is returned without a startEntity call, while the richtext
		// handler below gets one with the child's attributes.
		if (localName.equals(ScientificTagName.SIMPLETEXT.getLocalName())) {
			this.simpleTextHandler = new SimpleTextTagHandler();
			return this.simpleTextHandler;
		} else if (localName.equals(ScientificTagName.RICHTEXT.getLocalName())) {
			this.richTextHandler = new RichtextTagHandler();
			this.richTextHandler.startEntity(localName, atts);
			return this.richTextHandler;
		}
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		// If both handlers are set, simple text wins. Each handler is cleared once its label is
		// taken, so the same text is not applied twice.
		if (simpleTextHandler != null) {
			entity.setLabel(simpleTextHandler.getParsedEntity());
			this.simpleTextHandler = null;
		} else if (richTextHandler != null) {
			entity.setLabel((ITextEntity) richTextHandler.getParsedEntity());
			this.richTextHandler = null;			
		}
	}

	@Override
	protected void initEntity() {
		// A Caption is only created when there is no entity yet, so an entity that is already
		// present is kept and filled in.
		if (entity == null)
			this.entity = new Caption();
	}
}
