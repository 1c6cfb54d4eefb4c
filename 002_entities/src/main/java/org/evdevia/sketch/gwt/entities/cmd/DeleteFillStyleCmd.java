/*
 * Removes one fill style from a palette at a given index and keeps the removed style. Its undo, an
 * AddFillStyleCmd, can then put the style back at the same index. perform installs a new array
 * from JsArrayHelper.cloneDelete instead of editing the palette's array.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsFillStyle;
import org.evdevia.sketch.gwt.entities.palette.JsFillStylePalette;

public class DeleteFillStyleCmd extends FillStyleCmd {

  private final JsFillStylePalette container;

  private final int position;

  private final JsFillStyle fillStyle;

  public DeleteFillStyleCmd(JsFillStylePalette container, int position) {
    this.container = container;
    this.position = position;
    // The style is captured at construction, before any removal shifts the indexes.
    this.fillStyle = this.container.getPalette().get(this.position);
  }

  protected DeleteFillStyleCmd(JsFillStylePalette container, int position, JsFillStyle fillStyle) {
    this.container = container;
    this.position = position;
    this.fillStyle = fillStyle;
  }

  @Override
  public void perform() {
    final JsArray<JsFillStyle> old = container.getPalette();
    final JsArray<JsFillStyle> n = JsArrayHelper.cloneDelete(old, position);
    container.setPalette(n);
  }

  @Override
  public FillStyleCmd getUndoCmd() {
    return new AddFillStyleCmd(container, position, fillStyle);
  }

  @Override
  public void accept(IFillStyleCmdVisitor visitor) {
    visitor.visit(this);
  }

}
