package org.evdevia.sketch.gwt.entities.cmd;

/**
 * Visitable command change on stroke styles.
 */
public abstract class StrokeStyleCmd {

	public abstract void perform();

	/**
	 * Get the undo cmd to invert this command.
	 * 
	 * @return undo cmd
	 */
	public abstract StrokeStyleCmd getUndoCmd();

	/**
	 * Hands this command to the visitor overload for its concrete type.
	 */
	public abstract void accept(IStrokeStyleCmdVisitor visitor);
}
