/*
 * Builds a tree of text entities from SAX events, with one handler per element. startEntity picks
 * the entity class that TagName maps to the element's local name, falling back to TextBody, and
 * must run before any character or child event, which both write into entity. startChildElement
 * makes a handler for each nested element and points it at this handler's entity as parent. When
 * that child closes, it appends its entity to the parent's content.
 */
package org.evdevia.sketch.richtext.xml.handlers;

import java.util.Arrays;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IStyledText;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.entities.SimpleText;
import org.evdevia.sketch.richtext.entities.TextBody;
import org.evdevia.sketch.richtext.voc.TagName;
import org.evdevia.util.xml.SAXTagHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RichtextTagHandler implements SAXTagHandler {
	private AbstrTextEntity<ITextEntity> entity;
	private AbstrTextEntity<ITextEntity> parent;

	@Override
	public void closeTag(String uri, String localName, String name) throws SAXException {
		// The root handler has no parent, so closing it appends nothing; its entity is read
		// through getParsedEntity.
		if (parent != null) {
			parent.getContent().add((ITextEntity) entity);
		}
	}

	@Override
	public void processCharacters(char[] ch, int start, int length) throws SAXException {
		final String txt = new String(Arrays.copyOfRange(ch, start, start + length));
		// Whitespace-only runs, such as indentation between tags, are dropped. Non-blank runs keep
		// their leading and trailing spaces.
		if (!txt.trim().equals("")) {
			final SimpleText text = new SimpleText();
			text.setText(txt);
			entity.getContent().add(text);
		}
	}

	@Override
	public SAXTagHandler startChildElement(String uri, String localName, String name, Attributes atts)
			throws SAXException {
		final RichtextTagHandler tagHandler = new RichtextTagHandler();
		// The child's entity is created now but joins this entity's content only when the child's
		// closeTag fires.
		tagHandler.startEntity(localName, atts);
		tagHandler.setParent(this.entity);
		return tagHandler;
	}

	@SuppressWarnings("unchecked")
	public void startEntity(String localName, Attributes atts) throws SAXException {
		final Class<? extends AbstrTextEntity<? extends ITextEntity>> entityClazz = TagName
				.getEntityClassForName(localName);
		if (entityClazz != null) {
			try {
				entity = (AbstrTextEntity<ITextEntity>) entityClazz.newInstance();
				// Attributes.getValue returns null when there is no "style" attribute, so the
				// style may be set to null.
				if (IStyledText.class.isInstance(entity)) {
					((IStyledText) entity).setStyle(atts.getValue("style"));
				}
			} catch (InstantiationException e) {
				throw new SAXException(e);
			} catch (IllegalAccessException e) {
				throw new SAXException(e);
			}
		} else {
			// An element name with no mapped class becomes a TextBody instead of failing the
			// parse.
			entity = new TextBody();
		}
	}

	public void setParent(AbstrTextEntity<ITextEntity> parent) {
		this.parent = parent;
	}

	public AbstrTextEntity<ITextEntity> getParsedEntity() {
		return entity;
	}
}
