/*
 * Undoable command that overwrites a color's properties with a stored state through restoreState.
 * The pre-change state is cloned at construction, and undo swaps the two states.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.palette.JsColor;

public class ChangeColorCmd extends ColorCmd {
	private final JsColor color;
	private final JsColor newState;
	private final JsColor oldState;

	public ChangeColorCmd(JsColor color, JsColor newState) {
		this.color = color;
		this.newState = newState;
		// The snapshot is taken now, so build the command before editing the color.
		this.oldState = this.color.cloneState();
	}

	protected ChangeColorCmd(JsColor color, JsColor oldState, JsColor newState) {
		this.color = color;
		this.newState = newState;
		this.oldState = oldState;
	}

	@Override
	public void perform() {
		color.restoreState(newState);
	}

	/**
	 * newState becomes the undo's old state, so repeated undo and redo alternate between the two
	 * snapshots.
	 */
	@Override
	public ColorCmd getUndoCmd() {
		return new ChangeColorCmd(color, newState, oldState);
	}

	@Override
	public void accept(IColorCmdVisitor visitor) {
		visitor.visit(this);
	}

}
