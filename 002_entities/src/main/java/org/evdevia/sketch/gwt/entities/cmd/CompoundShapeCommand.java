/*
 * Runs several shape commands as one step. perform runs them in order; if one throws, it undoes
 * the ones already done in reverse order before rethrowing. The undo lists each part's undo in
 * reverse order.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import java.util.List;

public class CompoundShapeCommand extends ShapeCmd {

  private final ShapeCmd[] commands;

  public CompoundShapeCommand(ShapeCmd[] commands) {
    this.commands = commands;
  }

  public CompoundShapeCommand(List<ShapeCmd> commands) {
    this.commands = commands.toArray(new ShapeCmd[0]);
  }

  @Override
  public void perform() {
    // i is declared outside the loop so that the catch knows how many commands completed; the
    // command that threw is not undone itself.
    int i = 0;
    try {
      for (; i < commands.length; i++) {
        commands[i].perform();
      }
    } catch (final Throwable e) {
      // Undo if something fails ...
      while (i > 0) {
        commands[--i].getUndoCmd().perform();
      }
      throw e;
    }
  }

  public ShapeCmd[] getCommands() {
    return commands;
  }

  @Override
  public ShapeCmd getUndoCmd() {
    final ShapeCmd[] undos = new ShapeCmd[commands.length];
    for (int i = 0; i < commands.length; i++) {
      // For commands A, B and C, the undo array is undo(C), undo(B), undo(A).
      undos[commands.length - 1 - i] = commands[i].getUndoCmd();
    }
    return new CompoundShapeCommand(undos);
  }

  @Override
  public void accept(IShapeCmdVisitor visitor) {
    visitor.visit(this);
  }

}
