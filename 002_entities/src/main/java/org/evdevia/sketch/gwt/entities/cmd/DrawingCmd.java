/*
 * Base for drawing commands, with undo and visitor dispatch but no perform.
 */
package org.evdevia.sketch.gwt.entities.cmd;

public abstract class DrawingCmd {

  public abstract DrawingCmd getUndoCmd();

  public abstract void accept(IDrawingCmdVisitor visitor);

}
