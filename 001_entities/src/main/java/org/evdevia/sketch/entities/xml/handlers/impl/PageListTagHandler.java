/*
 * Collects the Page entities parsed from the page children of a list element into a list. One
 * PageTagHandler is reused for every page child. When a new page child starts, startChildElement
 * first pushes the page the handler still holds, then restarts the handler on the new element and
 * returns it so the nested events reach it. closeTag pushes the last page and clears the handler.
 * getPages stays null when no page was parsed.
 */
package org.evdevia.sketch.entities.xml.handlers.impl;

import java.util.ArrayList;
import java.util.List;

import org.evdevia.sketch.entities.containers.Page;
import org.evdevia.sketch.entities.voc.BaseTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PageListTagHandler implements SAXTagHandler {

	private static final Logger log = LoggerFactory
			.getLogger(PageListTagHandler.class);

	/**
	 * Shared by every page child. Its parsed page must be pushed before it is restarted, because
	 * the restart replaces the entity it holds.
	 */
	private PageTagHandler pageTagHandler = new PageTagHandler();

	private List<Page> pages;

	public PageListTagHandler(List<IEnumTagName> possibleTagNames) {
		pageTagHandler.setPossibleTags(possibleTagNames);
	}

	/**
	 * Adds the held page only if there is one. The list is created on the first add, so an element
	 * with no parsed page leaves getPages returning null rather than an empty list.
	 */
	private void pushPage() {
		if (pageTagHandler.getParsedEntity() != null) {
			if (pages == null) {
				pages = new ArrayList<Page>();
			}
			pages.add(pageTagHandler.getParsedEntity());
		}
	}

	public List<Page> getPages() {
		return pages;
	}

	@Override
	public void closeTag(String uri, String localName, String name)
			throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called closeTag(uri=[" + uri + "], localName=["
					+ localName + "], name=[" + name + "])");
		}
		pushPage();
		// Emptying the reused handler after the final push means a later pushPage finds nothing to
		// add, so the last page is not added twice.
		pageTagHandler.clearParsedEntity();
	}

	@Override
	public void processCharacters(char[] ch, int start, int length)
			throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called processCharacters(ch=[" + new String(ch)
					+ "], start=[" + start + "], length=[" + length + "])");
		}
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName,
			String name, Attributes atts) throws SAXException {
		if (log.isDebugEnabled()) {
			log.debug("called startChildElement(uri=[" + uri
					+ "], localName=[" + localName + "], name=[" + name
					+ "], atts=[" + atts + "])");
		}

		// Only page children get a handler; any other child returns null. The push must come
		// before startEntity, or the previous page would be overwritten.
		if (localName.equals(BaseTagName.PAGE.getLocalName())) {
			pushPage();
			pageTagHandler.startEntity(uri, atts);
			return pageTagHandler;
		}
		return null;
	}

}
