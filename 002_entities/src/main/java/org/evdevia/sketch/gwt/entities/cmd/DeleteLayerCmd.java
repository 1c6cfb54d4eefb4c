/*
 * Records the removal of a layer and keeps the whole layer so that the undo, an AddLayerCmd, can
 * restore it. Visitors identify the layer through getLayerId.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.containers.JsLayer;

public class DeleteLayerCmd extends DrawingCmd {

  private final JsLayer layer;

  public DeleteLayerCmd(JsLayer layer) {
    this.layer = layer;
  }

  @Override
  public DrawingCmd getUndoCmd() {
    return new AddLayerCmd(layer);
  }

  @Override
  public void accept(IDrawingCmdVisitor visitor) {
    visitor.visit(this);
  }

  public String getLayerId() {
    return layer.getId();
  }

}
