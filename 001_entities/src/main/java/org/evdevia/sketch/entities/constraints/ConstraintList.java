/*
 * List of constraints keyed by id. clone deep-copies every constraint through the parent copy
 * constructor, and accept hands the whole list to a ConstraintVisitor.
 */
package org.evdevia.sketch.entities.constraints;

import org.evdevia.sketch.entities.base.AbstrConstraint;
import org.evdevia.sketch.entities.base.AbstrIdEntityList;
import org.evdevia.sketch.entities.visitors.ConstraintVisitor;
import org.evdevia.sketch.entities.voc.ConstraintTagName;
import org.evdevia.sketch.entities.voc.IEnumTagName;

public class ConstraintList extends AbstrIdEntityList<AbstrConstraint> {

	private static final long serialVersionUID = 3782691362597739222L;

	public ConstraintList() {
		super();
	}
	
	protected ConstraintList(ConstraintList sl) throws CloneNotSupportedException {
		super(sl);
	}

	/**
	 * Returns a new ConstraintList whose entries are clones, not shared references.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return new ConstraintList(this);
	}

	@Override
	public IEnumTagName getTagName() {
		return ConstraintTagName.CONSTRAINT_LIST;
	}

	public void accept(ConstraintVisitor visitor) throws Exception {
		visitor.visit(this);
	}

	/**
	 * Names the tag of each enclosed entity, while getTagName names the list itself.
	 */
	@Override
	public String getEnclosedEntityTagName() {
		return "constraint";
	}
}
