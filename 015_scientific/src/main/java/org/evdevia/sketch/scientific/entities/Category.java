/*
 * Keeps the key that a category is matched by and its display label, and gives a copy its own
 * clone of the label. clone builds the copy through the copy constructor and passes it to
 * checkForEqualClone before returning it.
 */
package org.evdevia.sketch.scientific.entities;

import java.util.Objects;

import org.evdevia.sketch.entities.voc.IEnumTagName;
import org.evdevia.sketch.richtext.base.ITextEntity;
import org.evdevia.sketch.scientific.base.AbstrScientificShape;
import org.evdevia.sketch.scientific.visitors.ScientificShapeVisitor;
import org.evdevia.sketch.scientific.voc.ScientificTagName;

/**
 * One category of a category graph: the key its data set columns are matched by and the label
 * shown for it.
 */
public class Category extends AbstrScientificShape {

	private static final long serialVersionUID = 6094180470812117950L;

	private String key;
	private ITextEntity label;

	public Category() {
	}

	public Category(String id) {
		super(id);
	}

	/**
	 * The label is cloned, so editing the copy's text leaves the source alone.
	 */
	public Category(Category other) throws CloneNotSupportedException {
		super(other);
		this.key = other.key;
		// A null label stays null. Otherwise the label's own clone is cast back to ITextEntity,
		// and a CloneNotSupportedException from it passes out of this constructor and out of
		// clone.
		this.label = other.label == null ? null : (ITextEntity) other.label.clone();
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public ITextEntity getLabel() {
		return label;
	}

	public void setLabel(ITextEntity label) {
		this.label = label;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		Category clone = new Category(this);
		checkForEqualClone(clone);
		return clone;
	}

	@Override
	public IEnumTagName getTagName() {
		return ScientificTagName.CATEGORY;
	}

	@Override
	public void accept(ScientificShapeVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), key, label);
	}

	@Override
	public boolean equals(Object obj) {
		// There is no same-instance shortcut here: super.equals must accept obj before the cast
		// below, and key and label are then compared null-safely.
		if (!super.equals(obj))
			return false;
		Category other = (Category) obj;
		return Objects.equals(key, other.key) && Objects.equals(label, other.label);
	}
}
