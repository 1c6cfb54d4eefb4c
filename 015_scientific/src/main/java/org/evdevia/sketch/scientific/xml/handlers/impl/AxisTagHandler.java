/*
 * Builds an Axis from an axis element. startEntity reads the range, visibility, autoscale and text
 * rotation attributes. Tick-metric, scale-metric and grid children are each passed to a child
 * handler that is created on first use and then reused. The tick and scale handlers are given this
 * axis to fill directly. The grid handler builds its own GridMetric, which closeTag then attaches
 * to the axis.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.GridMetric;
import org.evdevia.sketch.scientific.entities.types.AutoscaleMode;
import org.evdevia.sketch.scientific.entities.types.AxisVisibility;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AxisTagHandler extends AbstrScientificShapeTagHandler<Axis> {

	/**
	 * Created lazily in startChildElement and kept for later tick-metric children of the same
	 * handler.
	 */
	private TickMetricTagHandler tickTagHandler;
	private ScaleMetricTagHandler scaleTagHandler;
	private GridMetricTagHandler gridTagHandler;

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// Ignore
	}

	@Override
	public void startEntity(String uri, Attributes atts) throws SAXException {
		super.startEntity(uri, atts);

		// The results of parseDouble are passed straight to the setters, whether or not the
		// attribute is present.
		entity.setMin(parseDouble(uri, atts, "min"));
		entity.setMax(parseDouble(uri, atts, "max"));
		entity.setMaxMargin(parseDouble(uri, atts, "max-margin"));
		// The attribute value is passed even when it is absent; what happens with null is left to
		// AxisVisibility.getForString.
		entity.setVisibility(AxisVisibility.getForString(atts.getValue("visibility")));
		entity.setDateStyle(atts.getValue("date-style"));

		// autoscale-mode takes priority over the boolean autoscale attribute. For example,
		// autoscale="true" alone gives ON, autoscale-mode together with autoscale uses only
		// autoscale-mode, and neither attribute gives OFF.
		String autoscaleModeString = atts.getValue("autoscale-mode");
		if (autoscaleModeString != null)
			entity.setAutoscaleMode(AutoscaleMode.getForString(autoscaleModeString));
		else {
			Boolean autoscale = parseBooleanObject(uri, atts, "autoscale");
			if (autoscale != null) {
				if (autoscale.booleanValue())
					entity.setAutoscaleMode(AutoscaleMode.ON);
				else
					entity.setAutoscaleMode(AutoscaleMode.OFF);
			} else
				entity.setAutoscaleMode(AutoscaleMode.OFF);
		}

		// A missing rotate-text attribute sets false rather than keeping the entity's current
		// value.
		Boolean rotateText = parseBooleanObject(uri, atts, "rotate-text");
		if (rotateText != null)
			entity.setRotateText(rotateText);
		else
			entity.setRotateText(false);

	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		// The base shape handler gets the first chance at every child, and any handler it returns
		// is used unchanged.
		SAXTagHandler r = super.startChildElement(uri, localName, name, atts);
		if (r != null)
			return r;
		if (localName.equals(ScientificTagName.TICK_METRIC.getLocalName())) {
			if (tickTagHandler == null)
				tickTagHandler = new TickMetricTagHandler();
			// The handler is given this axis again on each occurrence, so every tick-metric child
			// writes its values into the same Axis.
			tickTagHandler.setEntity(entity);
			tickTagHandler.startEntity(uri, atts);
			return tickTagHandler;
		} else if (localName.equals(ScientificTagName.SCALE_METRIC.getLocalName())) {
			if (scaleTagHandler == null)
				scaleTagHandler = new ScaleMetricTagHandler();
			scaleTagHandler.setEntity(entity);
			scaleTagHandler.startEntity(uri, atts);
			return scaleTagHandler;
		} else if (localName.equals(ScientificTagName.GRID.getLocalName())) {
			if (gridTagHandler == null)
				gridTagHandler = new GridMetricTagHandler();
			// Unlike the tick and scale handlers, the grid handler is not given the axis; it
			// produces its own entity, which is collected in closeTag.
			gridTagHandler.startEntity(uri, atts);
			return gridTagHandler;
		}

		return null;
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		super.closeTag(uri, localName, name);
		// Only applies when a grid child was seen. If there were several, the reused handler
		// supplies its last parsed GridMetric.
		if (gridTagHandler != null) {
			entity.setGridMetric((GridMetric) gridTagHandler.getParsedEntity());
		}
	}

	@Override
	protected void initEntity() {
		// Each call creates a new Axis, replacing any earlier one.
		this.entity = new Axis();
	}
}
