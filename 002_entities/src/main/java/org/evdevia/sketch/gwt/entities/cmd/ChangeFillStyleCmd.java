/*
 * Undoable command that overwrites a fill style's properties with a stored state through
 * restoreState. The pre-change state is cloned at construction, and undo swaps the two states.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;

public class ChangeFillStyleCmd extends FillStyleCmd {
	private final JsFillStyle fillStyle;
	private final JsFillStyle newState;
	private final JsFillStyle oldState;

	public ChangeFillStyleCmd(JsFillStyle fillStyle, JsFillStyle newState) {
		this.fillStyle = fillStyle;
		this.newState = newState;
		// The snapshot is taken here, so the fill style must still hold its old values when the
		// command is built.
		this.oldState = this.fillStyle.cloneState();
	}

	protected ChangeFillStyleCmd(JsFillStyle fillStyle, JsFillStyle oldState, JsFillStyle newState) {
		this.fillStyle = fillStyle;
		this.newState = newState;
		this.oldState = oldState;
	}

	@Override
	public void perform() {
		fillStyle.restoreState(newState);
	}

	@Override
	public FillStyleCmd getUndoCmd() {
		return new ChangeFillStyleCmd(fillStyle, newState, oldState);
	}

	@Override
	public void accept(IFillStyleCmdVisitor visitor) {
		visitor.visit(this);
	}
}
