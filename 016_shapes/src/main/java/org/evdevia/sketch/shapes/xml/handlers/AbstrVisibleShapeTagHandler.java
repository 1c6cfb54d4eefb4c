package org.evdevia.sketch.shapes.xml.handlers;

import org.evdevia.sketch.entities.helpers.DeserializationContext;
import org.evdevia.sketch.entities.xml.handlers.AbstrShapeTagHandler;
import org.evdevia.sketch.shapes.base.AbstrVisibleShape;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the attributes fill-style and stroke-style that every visible shape may carry. They hold
 * style ids, which the DeserializationContext resolves against the enclosing palettes.
 */
public abstract class AbstrVisibleShapeTagHandler<T extends AbstrVisibleShape> extends AbstrShapeTagHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstrVisibleShapeTagHandler.class);

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		super.startEntity(uri, attr);
		DeserializationContext ctxt = DeserializationContext.getInstance();
		// An absent attribute leaves the style null.
		String fillStyleId = attr.getValue("fill-style");
		if (fillStyleId != null)
			entity.setFillStyle(ctxt.resolveFillStyleId(fillStyleId));
		String strokeStyleId = attr.getValue("stroke-style");
		if (strokeStyleId != null)
			entity.setStrokeStyle(ctxt.resolveStrokeStyleId(strokeStyleId));
	}
}
