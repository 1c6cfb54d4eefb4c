/*
 * Turns an ellipse element into an Ellipse from a transformation-matrix child, which a
 * TransformationMatrixTagHandler parses. On close, the matrix's translation becomes the center and
 * its four linear coefficients are copied to the ellipse. The handler reference is then dropped
 * and the inherited closeTag runs.
 */
package org.evdevia.sketch.shapes.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.Point;
import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.voc.ShapeTagName;
import org.evdevia.sketch.entities.xml.handlers.impl.TransformationMatrixTagHandler;
import org.evdevia.sketch.shapes.entities.Ellipse;
import org.evdevia.sketch.shapes.xml.handlers.AbstrVisibleShapeTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Builds an Ellipse from its transformation matrix child: dx and dy give the center, mxx, mxy, myx
 * and myy are taken over as they are.
 */
public class EllipseTagHandler extends AbstrVisibleShapeTagHandler<Ellipse> {
	private final static Logger log = LoggerFactory.getLogger(EllipseTagHandler.class);

	/**
	 * Set by startChildElement for the matrix child; null until one is seen, and null again after
	 * closeTag has used it.
	 */
	private TransformationMatrixTagHandler tagHandler;

	protected void initEntity() {
		if (entity == null) {
			entity = new Ellipse();
		}
	}

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		// Without a matrix child the ellipse keeps the center and coefficients it was created
		// with.
		if (tagHandler != null) {
			TransformationMatrix tm = tagHandler.getParsedEntity();
			// Example: a matrix with dx 10 and dy 5 gives the center (10, 5), while mxx, mxy, myx
			// and myy land unchanged on the ellipse.
			entity.setCenter(new Point(tm.getDx(), tm.getDy()));
			entity.setMxx(tm.getMxx());
			entity.setMxy(tm.getMxy());
			entity.setMyx(tm.getMyx());
			entity.setMyy(tm.getMyy());
			tagHandler = null;
		}
		super.closeTag(uri, localName, name);
	}

	public void processCharacters(char[] ch, int start, int lenght) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + lenght + "])");
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");
		if (localName.equals(ShapeTagName.TRANSFORMATION_MATRIX.getLocalName())) {
			tagHandler = new TransformationMatrixTagHandler();
			tagHandler.startEntity(uri, atts);
			return tagHandler;
		}
		return super.startChildElement(uri, localName, name, atts);
	}
}
