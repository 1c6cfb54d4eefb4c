/*
 * Reads a grid-metric element's attributes into a GridMetric: the show and highlight-zero flags
 * and three stroke styles. The element takes no children or text, so all the work happens in
 * startEntity.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.palette.StrokeStyle;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GridMetricTagHandler extends AbstrScientificShapeTagHandler<GridMetric> {

	public GridMetricTagHandler() {
		super();
	}

	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		super.startEntity(uri, atts);
		// A missing show attribute defaults to true and a missing highlight-zero attribute
		// defaults to false, so both flags are always set explicitly.
		final Boolean show = parseBooleanObject(uri, atts, "show");
		if (show != null)
			((GridMetric)entity).setShow(show);
		else
			((GridMetric)entity).setShow(true);
		final Boolean highlightZero = parseBooleanObject(uri, atts, "highlight-zero");
		if (highlightZero != null)
			((GridMetric)entity).setHighlightZero(highlightZero);
		else
			((GridMetric)entity).setHighlightZero(false);
		// The zero-line and regular-line styles are looked up by id through the shared
		// deserialization context whether or not their attribute is present.
		final DeserializationContext ctxt = DeserializationContext.getInstance();
		StrokeStyle zeroLine = ctxt.resolveStrokeStyleId(atts.getValue("zero-line"));
		((GridMetric)entity).setZeroLine(zeroLine);
		StrokeStyle regularLine = ctxt.resolveStrokeStyleId(atts.getValue("regular-line"));
		((GridMetric)entity).setRegularLine(regularLine);
		String subTickLineStyleId = atts.getValue("subtick-line-style");
		// The subtick style is set only when its attribute is present; otherwise the entity keeps
		// its current value.
		if (subTickLineStyleId != null) {
			StrokeStyle subTickLineStyle = ctxt.resolveStrokeStyleId(subTickLineStyleId);
			((GridMetric)entity).setSubtickLineStyle(subTickLineStyle);
		}
	}
	
	
	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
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
			entity = new GridMetric();
	}

}
