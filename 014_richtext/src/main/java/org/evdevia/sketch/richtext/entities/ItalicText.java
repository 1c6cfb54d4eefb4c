/*
 * Italic inline span that holds inline child entities through AbstrTextEntity, reports the ITALIC
 * tag and hands itself to visitors.
 */
package org.evdevia.sketch.richtext.entities;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

public class ItalicText extends AbstrTextEntity<IInlineTextEntity> implements IInlineTextEntity {

	private static final long serialVersionUID = 255251721592971503L;

	public ItalicText() {
		// nothing to do
	}

	protected ItalicText(ItalicText it) throws CloneNotSupportedException {
		super(it);
	}

	/**
	 * Passing this picks the visit overload for the static type ItalicText.
	 */
	@Override
	public void accept(EntityVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public TagName getTagName() {
		return TagName.ITALIC;
	}

	/**
	 * Copies through the protected copy constructor instead of Object.clone, so the result is
	 * always a new ItalicText.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new ItalicText(this);
	}

}
