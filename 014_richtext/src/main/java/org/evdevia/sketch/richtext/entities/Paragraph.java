package org.evdevia.sketch.richtext.entities;

import org.evdevia.sketch.richtext.base.AbstrTextEntity;
import org.evdevia.sketch.richtext.base.IInlineTextEntity;
import org.evdevia.sketch.richtext.base.IStyledText;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.richtext.visitors.EntityVisitor;
import org.evdevia.sketch.richtext.voc.TagName;

/**
 * A block of inline text entities. The style is a CSS style string, or null.
 */
public class Paragraph extends AbstrTextEntity<IInlineTextEntity> implements ITextEntity, IStyledText {

	private static final long serialVersionUID = 6250385147412237609L;

	private String style;

	public Paragraph() {
		// nothing to do
	}

	/**
	 * Copy constructor used by clone; the content is copied by the AbstrTextEntity copy
	 * constructor.
	 */
	protected Paragraph(Paragraph src) throws CloneNotSupportedException {
		super(src);
		this.style = src.style;
	}

	@Override
	public String getStyle() {
		return style;
	}

	@Override
	public void setStyle(String style) {
		this.style = style;
	}

	@Override
	public void accept(EntityVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public TagName getTagName() {
		return TagName.PARAGRAPH;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return new Paragraph(this);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + (style == null ? 0 : style.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!super.equals(obj)) {
			return false;
		}
		final Paragraph other = (Paragraph) obj;
		if (style == null) {
			return other.style == null;
		}
		return style.equals(other.style);
	}
}
