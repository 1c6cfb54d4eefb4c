/*
 * Builds a ShapeConstraint from its children. Each point child is parsed immediately by a new
 * PointTagHandler, and each shape-reference id is collected. On close, the points are gathered in
 * document order and both lists are set on the entity. Children are handled inline and null is
 * returned, so their own nested content is never routed.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.constraints.ShapeConstraint;
import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrConstraintTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShapeConstraintTagHandler extends AbstrConstraintTagHandler<ShapeConstraint> {

	/**
	 * Created once with the handler and never cleared, so it gathers ids from every element this
	 * instance handles.
	 */
	private List<String> shapeIds = new ArrayList<String>();
	/**
	 * Keeps one handler per point child, in document order. Their points are only read at
	 * closeTag.
	 */
	private List<PointTagHandler> refPointTagHandlers = new ArrayList<PointTagHandler>();

	private static final Logger log = LoggerFactory.getLogger(ShapeConstraintTagHandler.class);

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// Builds a new point list on every close. The shape id list is handed over as the same
		// object.
		List<Point> refPoints = new ArrayList<Point>();
		for (PointTagHandler pth : refPointTagHandlers) {
			refPoints.add(pth.getParsedEntity());
		}
		((ShapeConstraint) entity).setRefPoints(refPoints);
		((ShapeConstraint) entity).setShapeIds(shapeIds);
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		// do nothing
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (localName.equals(BaseTagName.POINT.getLocalName())) {
			PointTagHandler pth = new PointTagHandler();
			// startEntity is called directly because no handler is returned for the child, so the
			// point is complete from its attributes alone.
			pth.startEntity(uri, atts);
			refPointTagHandlers.add(pth);
		} else if (localName.equals(BaseTagName.SHAPE_REFERENCE.getLocalName())) {
			String id = atts.getValue("id");
			if (id != null) {
				shapeIds.add(id);
			}
		} else {
			// Unrecognised children are logged and otherwise ignored.
			log.warn("unknown child element " + localName);
		}
		return null;
	}

	@Override
	protected void initEntity() {
		// Always replaces the entity, unlike the null-guarded constraint handlers.
		entity = new ShapeConstraint();
	}

}
