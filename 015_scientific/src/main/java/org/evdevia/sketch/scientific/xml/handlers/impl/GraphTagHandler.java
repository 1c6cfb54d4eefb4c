/*
 * Builds a Graph from its SAX element by handing each child element to its own sub-handler, then
 * gathering their results when the graph element closes. startChildElement first lets the base
 * shape handler claim the child. If the base handler returns nothing, it creates and records a
 * handler for a point, axis, legend, caption or dataset child. closeTag copies the recorded
 * handlers' parsed entities into the graph, so child results are read only after the whole element
 * has been parsed. initEntity must run before any child arrives, because it creates both the graph
 * and the axis handler list.
 */
package org.evdevia.sketch.scientific.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.PointTagHandler;
import org.evdevia.sketch.scientific.entities.Axis;
import org.evdevia.sketch.scientific.entities.Graph;
import org.evdevia.sketch.scientific.voc.ScientificTagName;
import org.evdevia.sketch.scientific.xml.handlers.AbstrScientificShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GraphTagHandler extends AbstrScientificShapeTagHandler<Graph> {

	/**
	 * Handlers for the first and second point children, in document order; pointc is the index of
	 * the next slot to fill.
	 */
	private final PointTagHandler tagHandlers[] = new PointTagHandler[2];
	private byte pointc;
	/**
	 * Axis handlers in document order: the first becomes the abscissa and any later ones become
	 * ordinates. This list is created in initEntity, while the caption and dataset lists are
	 * created on their first child.
	 */
	private List<AxisTagHandler> axisTagHandlers;
	private LegendTagHandler legendTagHandler;
	private List<CaptionTagHandler> captionTagHandlers;
	private List<DataSetTagHandler> datasetTagHandlers;

	public GraphTagHandler() {
		super();
	}

	@Override
	public void processCharacters(final char[] ch, final int start, final int length) throws SAXException {
	}

	@Override
	public SAXTagHandler startChildElement(final String uri, final String localName, final String name,
		final Attributes atts)
			throws SAXException {
		// Constraint references are read by the base handler.
		final SAXTagHandler r = super.startChildElement(uri, localName, name, atts);
		if (r != null)
			return r;
		// Point children take slots by arrival: the first point goes to slot 0 and later becomes
		// P1, the second goes to slot 1 and becomes P2.
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			final byte i = pointc;
			pointc++;
			this.tagHandlers[i] = new PointTagHandler();
			this.tagHandlers[i].startEntity(uri, atts);
			return this.tagHandlers[i];
		}
		else if (localName.equals(ScientificTagName.AXIS.getLocalName())) {
			final AxisTagHandler th = new AxisTagHandler();
			th.setPossibleTags(getPossibleTags());
			axisTagHandlers.add(th);
			th.startEntity(uri, atts);
			return th;
		}
		else if (localName.equals(ScientificTagName.LEGEND.getLocalName())) {
			// The legend handler receives the graph itself and writes the legend settings straight
			// into it, so closeTag collects nothing from it. A second legend child replaces this
			// handler.
			legendTagHandler = new LegendTagHandler();
			legendTagHandler.setPossibleTags(getPossibleTags());
			legendTagHandler.setEntity(entity);
			legendTagHandler.startEntity(uri, atts);
			return legendTagHandler;
		}
		else if (localName.equals(ScientificTagName.CAPTION.getLocalName())) {
			if (captionTagHandlers == null)
				captionTagHandlers = new ArrayList<CaptionTagHandler>();
			CaptionTagHandler tagHandler = new CaptionTagHandler();
			tagHandler.setPossibleTags(getPossibleTags());
			captionTagHandlers.add(tagHandler);
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		else if (localName.equals(ScientificTagName.DATASET.getLocalName())) {
			if (datasetTagHandlers == null)
				datasetTagHandlers = new ArrayList<DataSetTagHandler>();
			DataSetTagHandler tagHandler = new DataSetTagHandler();
			tagHandler.setPossibleTags(getPossibleTags());
			datasetTagHandlers.add(tagHandler);
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		// An unrecognised child gets no handler.
		return null;
	}

	@Override
	public void closeTag(final String uri, final String localName, final String name) throws SAXException {
		// The base handler closes first, then the child results are applied on top of it.
		super.closeTag(uri, localName, name);
		if (tagHandlers[0] != null)
			entity.setP1((Point)tagHandlers[0].getParsedEntity());
		if (tagHandlers[1] != null)
			entity.setP2((Point)tagHandlers[1].getParsedEntity());

		// With three axes, for example, axis 0 becomes the abscissa and axes 1 and 2 form an
		// ordinate list of size two. With a single axis, no ordinate list is set.
		if (axisTagHandlers.size() > 0)
			entity.setAbscissa((Axis)axisTagHandlers.get(0).getParsedEntity());
		if (axisTagHandlers.size() > 1) {
			final List<Axis> ordinates = new ArrayList<Axis>(axisTagHandlers.size() - 1);
			for (int i = 1; i < axisTagHandlers.size(); ++i)
				ordinates.add((Axis)axisTagHandlers.get(i).getParsedEntity());
			entity.setOrdinates(ordinates);
		}
		
		// Captions and datasets are appended to lists the graph already holds, in document order.
		if (captionTagHandlers != null) {
			for (CaptionTagHandler cth : captionTagHandlers)
				entity.getCaptions().add(cth.getParsedEntity());
		}
		
		if (datasetTagHandlers != null) {
			for (DataSetTagHandler dth : datasetTagHandlers)
				entity.getDataSets().add(dth.getParsedEntity());
		}

	}

	@Override
	protected void initEntity() {
		entity = new Graph();
		// Capacity four only sizes the list at the start; it grows if more axes arrive.
		axisTagHandlers = new ArrayList<AxisTagHandler>(4);
	}

}
