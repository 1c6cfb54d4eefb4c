/*
 * Builds one Page from a page element. startEntity runs the superclass setup and copies the label
 * and the optional default-layer attribute. It also starts a fresh layer-id list, which each
 * layer-reference child with an id appends to. closeTag hands that list to the page. startEntity
 * must run before the other callbacks, because both the entity and the list are set up there.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.xml.handlers.AbstrIdEntityTagHandler;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageTagHandler extends AbstrIdEntityTagHandler<Page> {

	private static final Logger log = LoggerFactory
			.getLogger(PageTagHandler.class);

	/**
	 * Null until the first startEntity. It is then replaced for each page, so ids from one page
	 * never leak into the next when the handler is reused.
	 */
	private List<String> layerIds;

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called closeTag(uri=[" + uri + "], localName=["
					+ localName + "], name=[" + name + "])");

		// The page receives this list object itself. Because startEntity allocates a new list,
		// pages parsed earlier keep their own ids.
		entity.setLayerIds(layerIds);
	}

	@Override
	public void processCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called processCharacters(ch=[" + new String(ch)
					+ "], start=[" + start + "], lenght=[" + length + "])");

	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startChildElement(uri=[" + uri
					+ "], localName=[" + localName + "], name=[" + name
					+ "], atts=[" + atts + "])");

		// A layer-reference without an id is skipped silently. No handler is returned, so anything
		// nested inside it is ignored.
		if (localName.equals(BaseTagName.LAYER_REFERENCE.getLocalName())) {
			String id = atts.getValue("id");
			if (id != null) {
				layerIds.add(id);
			}
		}

		return null;
	}

	@Override
	public void startEntity(String uri, Attributes attr) throws SAXException {
		if (log.isDebugEnabled())
			log.debug("called startEntity(uri=[" + uri + "], attr=[" + attr
					+ "])");
		super.startEntity(uri, attr);
		// The label is set even when the attribute is absent. The default layer is only set when
		// present, so the Page keeps its own value otherwise.
		entity.setLabel(attr.getValue("label"));
		String defaultLayerId = attr.getValue("default-layer");
		if (defaultLayerId != null) {
			entity.setDefaultLayerId(defaultLayerId);
		}
		layerIds = new ArrayList<String>();
	}

	@Override
	protected void initEntity() {
		// Unlike the constraint handlers, this replaces any existing entity unconditionally.
		entity = new Page();
	}

}
