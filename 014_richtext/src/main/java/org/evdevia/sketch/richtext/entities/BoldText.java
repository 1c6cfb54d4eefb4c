/*
 * Bold inline span that holds inline child entities through AbstrTextEntity, reports the BOLD tag
 * and hands itself to visitors.
 */
package org.evdevia.sketch.richtext.entities;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

public class BoldText extends AbstrTextEntity<IInlineTextEntity> implements IInlineTextEntity{

	private static final long serialVersionUID = -4712462976135234068L;

	public BoldText() {
		// nothing to do
	}
	
	protected BoldText(BoldText bt) throws CloneNotSupportedException {
		super(bt);
	}

	/**
	 * Passing this picks the visit overload for the static type BoldText.
	 */
	@Override
	public void accept(EntityVisitor visitor) throws Exception {
		visitor.visit(this);
	}
	
	@Override
	public TagName getTagName() {
		return TagName.BOLD;
	}

	/**
	 * Copies through the protected copy constructor instead of Object.clone, so the result is
	 * always a new BoldText.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new BoldText(this);
	}
}
