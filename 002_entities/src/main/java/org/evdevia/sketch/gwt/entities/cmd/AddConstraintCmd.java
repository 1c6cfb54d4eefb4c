/*
 * Undoable command that puts a constraint into a constraint list at a given index. It then pushes
 * each ref recorded on the constraint onto the shape that ref names, so the shapes link to the
 * constraint again. Undo is a delete of the same constraint at the same index.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;
import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraintRef;
import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsConstraintList;

public class AddConstraintCmd extends ConstraintCmd {
	private final JsConstraintList container;
	private final int position;
	private final JsAbstrConstraint constraint;

	public AddConstraintCmd(JsConstraintList container, int position, JsAbstrConstraint constraint) {
		this.container = container;
		this.position = position;
		this.constraint = constraint;
	}

	public int getPosition() {
		return position;
	}

	public JsAbstrConstraint getConstraint() {
		return constraint;
	}

	@Override
	public void perform() {
		JsArray<JsAbstrConstraint> old = container.getPalette();
		JsArray<JsAbstrConstraint> n = JsArrayHelper.cloneInsert(old, position, constraint);
		container.setPalette(n);
		// Refs are read from the constraint itself. getReferences gives null before any ref was
		// added, and that case skips the loop.
		JsArray<JsAbstrConstraintRef> refs = constraint.getReferences();
		if (refs != null) {
			for (int i = 0; i < refs.length(); ++i) {
				JsAbstrConstraintRef ref = refs.get(i);
				JsAbstrShape shape = ref.getShape();
				// addConstraintRef pushes without a duplicate check, so a ref already on the shape
				// would be listed twice.
				shape.addConstraintRef(ref);
			}
		}
	}

	/**
	 * Pairs with DeleteConstraintCmd using the same position and constraint, so redo and undo work
	 * on the same slot.
	 */
	@Override
	public ConstraintCmd getUndoCmd() {
		return new DeleteConstraintCmd(container, position, constraint);
	}

	@Override
	public void accept(IConstraintCmdVisitor visitor) {
		visitor.visit(this);
	}

}
