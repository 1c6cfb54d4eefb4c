/*
 * Records a switch from one layer to another. The undo swaps the two layers, and there is no
 * perform, so visitors read getNewLayer.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.containers.JsLayer;

public class ChangeLayerCmd extends DrawingCmd {

  private final JsLayer newLayer;

  private final JsLayer oldLayer;

  public ChangeLayerCmd(JsLayer newLayer, JsLayer oldLayer) {
    this.newLayer = newLayer;
    this.oldLayer = oldLayer;
  }

  @Override
  public DrawingCmd getUndoCmd() {
    return new ChangeLayerCmd(oldLayer, newLayer);
  }

  @Override
  public void accept(IDrawingCmdVisitor visitor) {
    visitor.visit(this);
  }

  public JsLayer getNewLayer() {
    return newLayer;
  }

}
