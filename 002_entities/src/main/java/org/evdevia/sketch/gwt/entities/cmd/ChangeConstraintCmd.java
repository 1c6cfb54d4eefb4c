/*
 * Undoable command that replaces a constraint's properties with a stored state while leaving its
 * refs alone. The state before the change is cloned at construction, and undo swaps the two
 * states.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint;

public class ChangeConstraintCmd extends ConstraintCmd {
	private final JsAbstrConstraint constraint;
	private final JsAbstrConstraint newState;
	private final JsAbstrConstraint oldState;

	public ChangeConstraintCmd(JsAbstrConstraint constraint, JsAbstrConstraint newState) {
		this.constraint = constraint;
		this.newState = newState;
		// cloneState copies every enumerable property except refs as it stands at this moment, so
		// create the command before editing the constraint.
		this.oldState = this.constraint.cloneState();
	}

	protected ChangeConstraintCmd(JsAbstrConstraint constraint, JsAbstrConstraint oldState,
					JsAbstrConstraint newState) {
		this.constraint = constraint;
		this.newState = newState;
		this.oldState = oldState;
	}

	public JsAbstrConstraint getConstraint() {
		return constraint;
	}

	public JsAbstrConstraint getNewState() {
		return newState;
	}

	public JsAbstrConstraint getOldState() {
		return oldState;
	}

	/**
	 * Properties missing from newState are deleted. Values, including nested objects, are assigned
	 * by reference, so later edits to newState would show on the constraint.
	 */
	@Override
	public void perform() {
		constraint.restoreState(newState);
	}

	@Override
	public ConstraintCmd getUndoCmd() {
		return new ChangeConstraintCmd(constraint, newState, oldState);
	}

	@Override
	public void accept(IConstraintCmdVisitor visitor) {
		visitor.visit(this);
	}

}
