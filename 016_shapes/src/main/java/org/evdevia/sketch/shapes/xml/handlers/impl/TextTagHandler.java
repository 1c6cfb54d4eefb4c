/*
 * Builds a Text shape from an XML element. startEntity reads the alignment, font, font size and
 * colour, plus the optional angle, line-skip and alpha attributes, using the defaults 0.0, 1.0 and
 * 1.0 when those three are absent. startChildElement recognises point, simple-text and rich-text
 * children, creates a handler for each and keeps it in a field; it passes any other child to the
 * superclass. closeTag moves the children's results into the entity, clears those fields and then
 * delegates. The class extends AbstrShapeTagHandler directly rather than the visible-shape base.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.style.Alignment;
import org.evdevia.sketch.entities.style.Font;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.shapes.entities.Text;
import org.evdevia.sketch.shapes.voc.VisibleShapeTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TextTagHandler extends AbstrShapeTagHandler<Text> {
	private final static Logger log = LoggerFactory.getLogger(TextTagHandler.class);

	/**
	 * Each of these fields is set by startChildElement and cleared by closeTag once its result has
	 * been copied, so a later closeTag does not apply an old child's result again.
	 */
	private PointTagHandler pointTagHandler;
	private RichtextTagHandler richTextHandler;
	private SimpleTextTagHandler simpleTextHandler;

	protected void initEntity() {
		if (entity == null) {
			entity = new Text();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		if (pointTagHandler != null) {
			entity.setPoint((Point) pointTagHandler.getParsedEntity());
			pointTagHandler = null;
		}
		// When both simple and rich text were parsed, the simple text takes precedence.
		if (simpleTextHandler != null) {
			entity.setText(simpleTextHandler.getParsedEntity());
			simpleTextHandler = null;
		} else if (richTextHandler != null) {
			entity.setText((ITextEntity)richTextHandler.getParsedEntity());
			richTextHandler = null;
		}
		super.closeTag(uri, localName, name);
	}

	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}
	
	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");

		// Point, simple-text and rich-text children are checked here, before the superclass is
		// consulted.
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			pointTagHandler = new PointTagHandler();
			pointTagHandler.startEntity(uri, atts);
			return pointTagHandler;
		}
		if (localName.equals(VisibleShapeTagName.SIMPLETEXT.getLocalName())) {
			// The simple-text handler is returned without a startEntity call, unlike the point and
			// rich-text handlers.
			simpleTextHandler = new SimpleTextTagHandler();
			return simpleTextHandler;
		}
		if (localName.equals(VisibleShapeTagName.RICHTEXT.getLocalName())) {
			richTextHandler = new RichtextTagHandler();
			richTextHandler.startEntity(localName, atts);
			return richTextHandler;
		}
		return super.startChildElement(uri, localName, name, atts);
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		super.startEntity(uri, attr);
		// The alignment and font lookups receive the raw attribute value, which may be null.
		entity.setAlignment(Alignment.getAlignmentForString(attr.getValue(
				"alignment")));
		entity.setFont(Font.getFontForName(attr.getValue("font")));
		// The inherited parseDouble returns a Double that may be null, and the null checks below
		// rely on that. The font size is set directly from its result, even if null.
		entity.setFontSize(parseDouble(uri, attr, "font-size"));
		String colorId = attr.getValue("color");
		// The colour attribute holds an id, which is resolved through the shared
		// DeserializationContext instance.
		DeserializationContext ctxt = DeserializationContext.getInstance();
		entity.setColor(ctxt.resolveColorId(colorId));
		// A missing angle defaults to 0.0; angle="45" gives 45.0.
		Double angle = parseDouble(uri, attr, "angle"); 
		if (angle != null) {
			entity.setAngle(angle);
		} else {
			entity.setAngle(0.0);
		}
		// A missing line-skip defaults to 1.0.
		Double lineSkip = parseDouble(uri, attr, "line-skip"); 
		if (lineSkip != null) {
			entity.setLineSkip(lineSkip);
		} else {
			entity.setLineSkip(1.0);
		}
		// The alpha attribute sets the background alpha, defaulting to 1.0 when absent.
		Double alpha = parseDouble(uri, attr, "alpha"); 
		if (alpha != null) {
			entity.setBackgroundAlpha(alpha);
		} else {
			entity.setBackgroundAlpha(1.0);
		}
	}
}
