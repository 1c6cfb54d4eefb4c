/*
 * Subscript inline span that holds inline child entities through AbstrTextEntity, reports the
 * SUBSCRIPT tag and hands itself to visitors.
 */
package org.evdevia.sketch.richtext.entities;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

public class SubScriptText extends AbstrTextEntity<IInlineTextEntity> implements IInlineTextEntity {

	private static final long serialVersionUID = 5404190078159518609L;

	public SubScriptText() {
		// nothing to do
	}

	/**
	 * Public, unlike the copy constructors of the bold and italic spans, so callers may copy
	 * directly.
	 */
	public SubScriptText(SubScriptText subScriptText) throws CloneNotSupportedException {
		super(subScriptText);
	}

	/**
	 * Passing this picks the visit overload for the static type SubScriptText.
	 */
	@Override
	public void accept(EntityVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public TagName getTagName() {
		return TagName.SUBSCRIPT;
	}

	/**
	 * Copies through the copy constructor rather than Object.clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new SubScriptText(this);
	}
}
