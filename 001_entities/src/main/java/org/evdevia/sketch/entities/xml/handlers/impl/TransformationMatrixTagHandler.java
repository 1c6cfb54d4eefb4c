/*
 * Fills a TransformationMatrix from six numeric attributes of one element: dx, dy, mxx, mxy, myx
 * and myy. startEntity lets the base id-entity handler process the element first and then reads
 * each value with parseDouble. The element has no children or text of interest, so the other
 * callbacks only log.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import org.evdevia.sketch.entities.geom.TransformationMatrix;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TransformationMatrixTagHandler extends AbstrIdEntityTagHandler<TransformationMatrix> {

	private final static Logger log = LoggerFactory.getLogger(TransformationMatrixTagHandler.class);

	@Override
	protected void initEntity() {
		// The matrix is created only if none exists yet.
		if (entity == null)
			entity = new TransformationMatrix();
	}

	public void closeTag(String uri, String localName, String name) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "])");
		
		// No extra stuff to do here
	}

	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch) + "], start=[" + start + "], lenght=[" + length + "])");
		
		// we don't process characters at all here!
	}

	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri + "], localName=[" + localName + "], name=[" + name + "], atts=[" + atts + "])");

		// we do not process sub-elements here
		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");

		// The base handler's attributes are processed before the matrix values are set on the same
		// entity.
		super.startEntity(uri, attr);

		// Each value comes from its own attribute and none depends on another, so the order of
		// these six setters does not matter.
		entity.setDx(parseDouble(uri, attr, "dx"));
		entity.setDy(parseDouble(uri, attr, "dy"));
		entity.setMxx(parseDouble(uri, attr, "mxx"));
		entity.setMxy(parseDouble(uri, attr, "mxy"));
		entity.setMyx(parseDouble(uri, attr, "myx"));
		entity.setMyy(parseDouble(uri, attr, "myy"));
	}
}
