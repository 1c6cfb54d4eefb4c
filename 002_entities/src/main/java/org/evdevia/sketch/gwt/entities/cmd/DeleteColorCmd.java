/*
 * Removes one color from a palette by position, and its undo adds the same color back at that
 * position with AddColorCmd. perform does not edit the palette's array in place; it installs the
 * array returned by JsArrayHelper.cloneDelete.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsColor;
import org.evdevia.sketch.gwt.entities.palette.JsColorPalette;

public class DeleteColorCmd extends ColorCmd {

  private final JsColorPalette container;

  private final JsColor color;

  private final int position;

  public DeleteColorCmd(JsColorPalette container, int position) {
    this.container = container;
    // The color is read at construction, so position must be a valid index in the palette at that
    // moment.
    this.color = this.container.getPalette().get(position);
    this.position = position;
  }

  public DeleteColorCmd(JsColorPalette container, JsColor color) {
    this.container = container;
    this.color = color;
    if (color != null) {
      // The position is looked up by id when the command is built, so the palette must keep that
      // order until perform runs.
      this.position = this.container.getPositionOfId(color.getId());
    } else {
      // With a null color, the position defaults to 0.
      this.position = 0;
    }
  }

  protected DeleteColorCmd(JsColorPalette container, int position, JsColor color) {
    this.container = container;
    this.color = color;
    this.position = position;
  }

  public void perform() {
    final JsArray<JsColor> old = container.getPalette();
    final JsArray<JsColor> n = JsArrayHelper.cloneDelete(old, position);
    container.setPalette(n);
  }

  public ColorCmd getUndoCmd() {
    return new AddColorCmd(container, color, position);
  }

  public void accept(IColorCmdVisitor visitor) {
    visitor.visit(this);
  }

}
