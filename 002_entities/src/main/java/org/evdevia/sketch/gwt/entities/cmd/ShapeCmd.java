package org.evdevia.sketch.gwt.entities.cmd;

/**
 * Visitable command change on a shape list. The cmds work either on the
 * shapes of a layer, or on those of a group.
 */
public abstract class ShapeCmd {

	/**
	 * Perform this command.
	 */
	public abstract void perform();

	/**
	 * Get the undo cmd to invert this command.
	 * 
	 * @return undo cmd
	 */
	public abstract ShapeCmd getUndoCmd();

	/**
	 * Double dispatch: calls the visitor overload for the concrete command type.
	 */
	public abstract void accept(IShapeCmdVisitor visitor);

}
