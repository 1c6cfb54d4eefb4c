/*
 * Replaces the whole state of a stroke style with another state and can revert it. The public
 * constructor snapshots the current state with cloneState, and perform copies the new state in
 * with restoreState. The undo is the same command with the two states swapped.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;

public class ChangeStrokeStyleCmd extends StrokeStyleCmd {

  private final JsStrokeStyle strokeStyle;

  private final JsStrokeStyle newState;

  private final JsStrokeStyle oldState;

  public ChangeStrokeStyleCmd(JsStrokeStyle strokeStyle, JsStrokeStyle newState) {
    this.strokeStyle = strokeStyle;
    this.newState = newState;
    // The snapshot is taken at construction, so the command must be built before the style is
    // modified.
    this.oldState = this.strokeStyle.cloneState();
  }

  protected ChangeStrokeStyleCmd(JsStrokeStyle strokeStyle, JsStrokeStyle oldState, JsStrokeStyle newState) {
    this.strokeStyle = strokeStyle;
    this.newState = newState;
    this.oldState = oldState;
  }

  @Override
  public void perform() {
    this.strokeStyle.restoreState(newState);
  }

  @Override
  public StrokeStyleCmd getUndoCmd() {
    return new ChangeStrokeStyleCmd(strokeStyle, newState, oldState);
  }

  public JsStrokeStyle getStrokeStyle() {
    return strokeStyle;
  }

  @Override
  public void accept(IStrokeStyleCmdVisitor visitor) {
    visitor.visit(this);
  }

}
