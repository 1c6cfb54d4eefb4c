/*
 * Superscript inline span that holds inline child entities through AbstrTextEntity, reports the
 * SUPERSCRIPT tag and hands itself to visitors.
 */
package org.evdevia.sketch.richtext.entities;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

public class SuperScriptText extends AbstrTextEntity<IInlineTextEntity>implements IInlineTextEntity {

	private static final long serialVersionUID = -8914572398788221539L;

	public SuperScriptText() {
		// nothing to do
	}

	/**
	 * Public, unlike the copy constructors of the bold and italic spans, so callers may copy
	 * directly.
	 */
	public SuperScriptText(SuperScriptText superScriptText) throws CloneNotSupportedException {
		super(superScriptText);
	}

	/**
	 * Passing this picks the visit overload for the static type SuperScriptText.
	 */
	@Override
	public void accept(EntityVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public TagName getTagName() {
		return TagName.SUPERSCRIPT;
	}

	/**
	 * Copies through the copy constructor rather than Object.clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new SuperScriptText(this);
	}
}
