/*
 * Removes one stroke style from a palette and keeps it so that the undo, an AddStrokeStyleCmd with
 * the same position and style, can restore it. It can be built from an index, reading the style
 * there, or from a style, looking up its index by id. perform installs the array from
 * JsArrayHelper.cloneDelete, which lacks that index.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JsArray;

import org.evdevia.sketch.gwt.entities.helpers.JsArrayHelper;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStyle;
import org.evdevia.sketch.gwt.entities.palette.JsStrokeStylePalette;

public class DeleteStrokeStyleCmd extends StrokeStyleCmd {

  private final JsStrokeStylePalette container;

  private final int position;

  private final JsStrokeStyle strokeStyle;

  public DeleteStrokeStyleCmd(JsStrokeStylePalette container, int position) {
    this.container = container;
    this.position = position;
    // The style is read at construction, so position must be valid in the palette at that moment.
    this.strokeStyle = this.container.getPalette().get(this.position);
  }

  public DeleteStrokeStyleCmd(JsStrokeStylePalette container, JsStrokeStyle element) {
    this.container = container;
    this.strokeStyle = element;
    if (element != null) {
      // The index is fixed at construction, so the palette must not be reordered before perform
      // runs.
      this.position = container.getPositionOfId(element.getId());
    } else {
      // With a null style, the index defaults to 0.
      this.position = 0;
    }
  }

  protected DeleteStrokeStyleCmd(JsStrokeStylePalette container, int position, JsStrokeStyle strokeStyle) {
    this.container = container;
    this.position = position;
    this.strokeStyle = strokeStyle;
  }

  @Override
  public void perform() {
    final JsArray<JsStrokeStyle> old = container.getPalette();
    final JsArray<JsStrokeStyle> n = JsArrayHelper.cloneDelete(old, position);
    container.setPalette(n);
  }

  @Override
  public StrokeStyleCmd getUndoCmd() {
    return new AddStrokeStyleCmd(container, position, strokeStyle);
  }

  public JsStrokeStyle getStrokeStyle() {
    return strokeStyle;
  }

  @Override
  public void accept(IStrokeStyleCmdVisitor visitor) {
    visitor.visit(this);
  }

}
