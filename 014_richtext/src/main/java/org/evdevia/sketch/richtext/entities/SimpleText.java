package org.evdevia.sketch.richtext.entities;

import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

/**
 * Leaf entity holding plain text. It has no element of its own: writers put its text as
 * characters into the element of its parent.
 */
public class SimpleText implements IInlineTextEntity {

	private static final long serialVersionUID = -3381126476205815297L;

	private String text;

	public SimpleText() {
		// nothing to do
	}

	public SimpleText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void accept(EntityVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * Returns null: plain text has no tag name.
	 */
	@Override
	public TagName getTagName() {
		return null;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new SimpleText(text);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (text == null ? 0 : text.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		final SimpleText other = (SimpleText) obj;
		if (text == null) {
			return other.text == null;
		}
		return text.equals(other.text);
	}
}
