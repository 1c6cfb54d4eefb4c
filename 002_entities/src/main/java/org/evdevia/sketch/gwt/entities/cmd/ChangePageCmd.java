/*
 * Records a switch from one page to another, optionally with a position for each page. The undo
 * swaps both the pages and the positions, and visitors read getNewPage and getNewPos.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.containers.JsPage;

public class ChangePageCmd extends DrawingCmd {

  private final JsPage newPage;

  private final JsPage oldPage;

  private final int newPos;

  private final int oldPos;

  public ChangePageCmd(JsPage newPage, JsPage oldPage) {
    // The two-page form stores -1 for both positions, so its undo carries -1 as well.
    this(newPage, oldPage, -1, -1);
  }

  public ChangePageCmd(JsPage newPage, JsPage oldPage, int newPos, int oldPos) {
    this.newPage = newPage;
    this.oldPage = oldPage;
    this.newPos = newPos;
    this.oldPos = oldPos;
  }

  @Override
  public DrawingCmd getUndoCmd() {
    return new ChangePageCmd(oldPage, newPage, oldPos, newPos);
  }

  @Override
  public void accept(IDrawingCmdVisitor visitor) {
    visitor.visit(this);
  }

  public JsPage getNewPage() {
    return newPage;
  }

  public int getNewPos() {
    return newPos;
  }

}
