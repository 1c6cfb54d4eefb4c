/*
 * Builds a CategoryDataSet from its element. startEntity reads the graph style, url, min, max and
 * time zone. Child elements give the label (simple text or rich text), one default time range, and
 * any number of time ranges, each handled by a new child handler. closeTag collects the parsed
 * label and ranges into the entity and then calls the base closeTag.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.xml.handlers.RichtextTagHandler;
import org.evdevia.sketch.richtext.xml.handlers.SimpleTextTagHandler;
import org.evdevia.sketch.scientific.entities.CategoryDataSet;
import org.evdevia.sketch.scientific.entities.VisualTimeRange;
import org.evdevia.sketch.scientific.entities.types.GraphStyle;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class CategoryDataSetTagHandler extends AbstrScientificShapeTagHandler<CategoryDataSet> {

	private RichtextTagHandler richTextHandler;
	private SimpleTextTagHandler simpleTextHandler;
	/**
	 * Holds the handler for the most recent default-time-range child; a later one replaces it.
	 */
	private VisualTimeRangeTagHandler defaultTimeRangeTagHandler;
	/**
	 * Created in the constructor so closeTag can loop over it even when the element had no
	 * time-range children.
	 */
	private List<VisualTimeRangeTagHandler> timeRangeTagHandlers;
	
	public CategoryDataSetTagHandler() {
		super();
		this.timeRangeTagHandlers = new ArrayList<VisualTimeRangeTagHandler>();
	}

	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		super.startEntity(uri, atts);

		// The values are all read up front; only graph style, url, min, max and timezone are
		// applied below.
		String fillStyleId = atts.getValue("fill-style");
		String graphStyleString = atts.getValue("graph-style");
		String strokeStyleId = atts.getValue("stroke-style");
		String symbolString = atts.getValue("symbol");
		String symbolSizeString = atts.getValue("symbol-size");
		String urlString = atts.getValue("url");
		String minString = atts.getValue("min");
		String maxString = atts.getValue("max");
		String timeZoneString = atts.getValue("timezone");
		
		DeserializationContext ctxt = DeserializationContext.getInstance();

		// Graph style is only set when the attribute is present, so the entity's current style is
		// kept otherwise.
		if (graphStyleString != null) {
			GraphStyle graphStyle = GraphStyle.getForString(graphStyleString);
			entity.setGraphStyle(graphStyle);
		}

		// Unlike the other attributes, url is passed even when absent, so the setter can receive
		// null.
		entity.setUrl(urlString);
		// Double.parseDouble throws NumberFormatException for malformed text; for example,
		// min="0.5" gives setMin(0.5).
		if (minString != null)
			entity.setMin(Double.parseDouble(minString));
		if (maxString != null)
			entity.setMax(Double.parseDouble(maxString));
		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so an unknown timezone
		// value quietly becomes GMT.
		if (timeZoneString != null) 
			entity.setTimeZone(TimeZone.getTimeZone(timeZoneString));
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// Ignore
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		// The base shape handler gets the first chance at each child, and any handler it returns
		// wins.
		SAXTagHandler superTagHandler = super.startChildElement(uri, localName, name, atts);
		if (superTagHandler != null)
			return superTagHandler;
		// The simple text handler gets no startEntity call, while the richtext handler below is
		// started with the child's attributes.
		if (localName.equals(ScientificTagName.SIMPLETEXT.getLocalName())) {
			this.simpleTextHandler = new SimpleTextTagHandler();
			return this.simpleTextHandler;
		} else if (localName.equals(ScientificTagName.RICHTEXT.getLocalName())) {
			this.richTextHandler = new RichtextTagHandler();
			this.richTextHandler.startEntity(localName, atts);
			return this.richTextHandler;
		} else if ("default-time-range".equals(localName)) {
			this.defaultTimeRangeTagHandler = new VisualTimeRangeTagHandler();
			this.defaultTimeRangeTagHandler.startEntity(uri, atts);
			return this.defaultTimeRangeTagHandler;
		} else if ("time-range".equals(localName)) {
			VisualTimeRangeTagHandler timeRangeTagHandler = new VisualTimeRangeTagHandler();
			timeRangeTagHandler.startEntity(uri, atts);
			timeRangeTagHandlers.add(timeRangeTagHandler);
			return timeRangeTagHandler;
		}
		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		// Simple text wins if both text handlers are set; each handler is cleared after its label
		// is applied.
		if (simpleTextHandler != null) {
			entity.setLabel(simpleTextHandler.getParsedEntity());
			this.simpleTextHandler = null;
		} else if (richTextHandler != null) {
			entity.setLabel((ITextEntity) richTextHandler.getParsedEntity());
			this.richTextHandler = null;			
		}
		
		// The default range is only set when that child was present, so the entity's own default
		// is otherwise kept.
		if (defaultTimeRangeTagHandler != null) {
			entity.setDefaultTimeRange((VisualTimeRange) defaultTimeRangeTagHandler.getParsedEntity());
		}
		
		// A new list is always built and set, so a data set with no time-range children gets an
		// empty list. For example, two time-range children give a list of two ranges in document
		// order.
		List<VisualTimeRange> timeRanges = new ArrayList<VisualTimeRange>();
		for (VisualTimeRangeTagHandler timeRangeTagHandler: timeRangeTagHandlers) {
			timeRanges.add((VisualTimeRange) timeRangeTagHandler.getParsedEntity());
		}
		entity.setTimeRanges(timeRanges);
		// The base closeTag runs last, after the label and time ranges have been applied to the
		// entity.
		super.closeTag(uri, localName, name);
	}

	@Override
	protected void initEntity() {
		// Each call creates a new CategoryDataSet.
		this.entity = new CategoryDataSet();
	}
}
