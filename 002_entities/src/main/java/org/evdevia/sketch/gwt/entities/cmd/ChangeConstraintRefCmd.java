/*
 * Undoable command that changes which constraint ref a shape carries. The old ref is removed from
 * both its constraint and the shape, then the new ref is added to both, so the two sides stay in
 * step.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

public class ChangeConstraintRefCmd extends ShapeCmd {
	private final JsAbstrShape shape;
	private final JsAbstrConstraintRef oldValue;
	private final JsAbstrConstraintRef newValue;

	public ChangeConstraintRefCmd(JsAbstrShape shape, JsAbstrConstraintRef oldValue,
					JsAbstrConstraintRef newValue) {
		this.shape = shape;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * Either ref may be null, so one class covers an add (old null), a removal (new null) or a
	 * replacement. Each removal drops only the first identical entry.
	 */
	@Override
	public void perform() {
		if (oldValue != null) {
			JsAbstrConstraint.removeReference(oldValue.getConstraint(), oldValue);
			shape.removeConstraintRef(oldValue);
		}
		if (newValue != null) {
			JsAbstrConstraint.addReference(newValue.getConstraint(), newValue);
			shape.addConstraintRef(newValue);
		}
	}

	public JsAbstrShape getShape() {
		return shape;
	}

	public JsAbstrConstraintRef getOldValue() {
		return oldValue;
	}

	public JsAbstrConstraintRef getNewValue() {
		return newValue;
	}

	/**
	 * Swapping old and new gives the reverse: adding ref R becomes removing R.
	 */
	@Override
	public ShapeCmd getUndoCmd() {
		return new ChangeConstraintRefCmd(shape, newValue, oldValue);
	}

	@Override
	public void accept(IShapeCmdVisitor visitor) {
		visitor.visit(this);
	}

}
