/*
 * Parses a palette that belongs to a palette container given at construction. After the entity is
 * created and its id set, an optional "default-element" attribute names the palette's default
 * element.
 */
package org.evdevia.sketch.entities.xml.handlers;

import org.evdevia.sketch.entities.base.AbstrPalette;
import org.evdevia.sketch.entities.base.AbstrPaletteContainer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class AbstrPaletteTagHandler<T extends AbstrPalette<?>>
		extends AbstrIdEntityTagHandler<T> {

	private static final Logger log = LoggerFactory.getLogger(AbstrEntityTagHandler.class);

	/**
	 * The owning container, fixed at construction for subclasses to use.
	 */
	protected final AbstrPaletteContainer ctxt;

	public AbstrPaletteTagHandler(AbstrPaletteContainer ctxt) {
		super();
		this.ctxt = ctxt;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr + "])");
		}
		super.startEntity(uri, attr);
		String defaultElementId = attr.getValue("default-element");
		// Without the attribute the entity's existing default element id is kept.
		if (defaultElementId != null)
			entity.setDefaultElementId(defaultElementId);
	}
}
