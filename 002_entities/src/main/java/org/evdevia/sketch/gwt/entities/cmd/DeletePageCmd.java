/*
 * Records the removal of a page at a position. The undo is an AddPageCmd with the same page and
 * position, and visitors read the position through getPosition.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.containers.JsPage;

public class DeletePageCmd extends DrawingCmd {

  private final JsPage page;

  private final int position;

  public DeletePageCmd(JsPage page, int position) {
    this.page = page;
    this.position = position;
  }

  @Override
  public DrawingCmd getUndoCmd() {
    return new AddPageCmd(page, position);
  }

  @Override
  public void accept(IDrawingCmdVisitor visitor) {
    visitor.visit(this);
  }

  public int getPosition() {
    return position;
  }

}
