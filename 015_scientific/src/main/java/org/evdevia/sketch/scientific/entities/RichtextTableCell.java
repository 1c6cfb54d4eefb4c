/*
 * A table cell whose content is an ITextEntity. It adds only a copy constructor that clones that
 * content, along with clone, its tag and visitor dispatch; equals and hashCode are inherited.
 */
package org.evdevia.sketch.scientific.entities;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.base.AbstrTableCell;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * A table cell with a static (rich) text.
 */
public class RichtextTableCell extends AbstrTableCell<ITextEntity> {

	private static final long serialVersionUID = -2383462702624166135L;

	public RichtextTableCell() {
	}

	public RichtextTableCell(String id) {
		super(id);
	}

	/**
	 * The text is cloned, so editing the copy's text leaves the source alone.
	 */
	public RichtextTableCell(RichtextTableCell other) throws CloneNotSupportedException {
		super(other);
		// A null content is left as the superclass constructor set it; a non-null one is replaced
		// by its clone, and the cast assumes clone returns an ITextEntity.
		if (other.getContent() != null)
			setContent((ITextEntity) other.getContent().clone());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from the copy constructor and goes through checkForEqualClone before it
		// is returned.
		RichtextTableCell clone = new RichtextTableCell(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.STATIC_TABLECELL;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}
}
