/*
 * Parses an element that holds palettes and constraints. At the start tag it reads optional
 * "locale" and "timezone" attributes. Colour, fill-style and stroke-style palette children and a
 * constraint-list child each get a dedicated handler built around this container's entity. Any
 * other child is ignored, and closeTag only logs; it collects nothing from the child handlers.
 */
package org.evdevia.sketch.entities.xml.handlers;

import java.util.TimeZone;

import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.evdevia.sketch.entities.helpers.LocaleHelper;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.ColorPaletteTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.ConstraintListTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.FillStylePaletteTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.LayerTagHandler;
import org.evdevia.sketch.entities.xml.handlers.impl.StrokeStylePaletteTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrPaletteContainerTagHandler<T extends AbstrPaletteContainer> extends
		AbstrIdEntityTagHandler<T> {
	private final static Logger log = LoggerFactory.getLogger(LayerTagHandler.class);

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		super.startEntity(uri, attr);
		String lang = attr.getValue("locale");
		// Without a "locale" attribute the entity's locale is left unchanged.
		if (lang != null)
			entity.setLocale(LocaleHelper.fromXsLanguage(lang));
		String timezone = attr.getValue("timezone");
		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so a bad value is not
		// reported.
		if (timezone != null)
			entity.setTimeZone(TimeZone.getTimeZone(timezone));
	}
	
	public SAXTagHandler startChildElement(String uri, String localName, String name,
			Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName
					+ "], name=[" + name + "], atts=[" + atts + "])");

		if (localName.equals(BaseTagName.COLOR_PALETTE.getLocalName())) {
			// Each palette handler receives this container's entity rather than building its own
			// link to it.
			ColorPaletteTagHandler th = new ColorPaletteTagHandler(entity);
			th.startEntity(uri, atts);
			return th;
		} else if (localName.equals(BaseTagName.FILL_STYLE_PALETTE.getLocalName())) {
			FillStylePaletteTagHandler th = new FillStylePaletteTagHandler(entity);
			th.startEntity(uri, atts);
			return th;
		} else if (localName.equals(BaseTagName.STROKE_STYLE_PALETTE.getLocalName())) {
			StrokeStylePaletteTagHandler th = new StrokeStylePaletteTagHandler(entity);
			th.startEntity(uri, atts);
			return th;
		} else if (localName.equals(ConstraintTagName.CONSTRAINT_LIST.getLocalName())) {
			ConstraintListTagHandler th = new ConstraintListTagHandler(entity);
			// Only the constraint-list handler is given the tag vocabulary here; the palette
			// handlers get none.
			th.setPossibleTags(getPossibleTags());
			th.startEntity(uri, atts);
			return th;
		}

		// Unknown child elements get no handler.
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=["
					+ name + "])");
	}
}
