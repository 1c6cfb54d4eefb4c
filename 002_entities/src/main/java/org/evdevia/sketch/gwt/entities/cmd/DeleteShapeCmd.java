package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JavaScriptException;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;

public class DeleteShapeCmd extends ShapeCmd {

  private final JsShapeList shapeList;

  private final JsAbstrShape shape;

  private final int position;

  /**
   * Lowers refCount of every constraint this shape refers to; a null constraintRefs list is
   * skipped.
   */
  public static final native void decrementRefCounts(JsAbstrShape shape) /*-{
		var l = shape.constraintRefs;
		for (var i = 0; l != null && i < l.length; i++) {
			var ref = l[i];
			ref.constraint.refCount -= 1;
		}
  }-*/;

  public DeleteShapeCmd(JsShapeList shapeList, String id) {
    this.shapeList = shapeList;
    this.shape = this.shapeList.getShapeById(id);
    // Both id lookups happen now, before perform removes the shape.
    this.position = this.shapeList.findShapeById(id);
  }

  protected DeleteShapeCmd(JsShapeList shapeList, JsAbstrShape shape, int position) {
    this.shapeList = shapeList;
    this.shape = shape;
    this.position = position;
  }

  @Override
  public void perform() {
    decrementRefCounts(shape);
    final int l = shapeList.removeShape(shape.getId());
    // Removal must happen at the recorded position, or an "unknown-shape-id" error is thrown.
    if (l != position) {
      throw new JavaScriptException("unknown-shape-id", "Unknown shape ID [" + shape.getId() + "].");
    }
  }

  public JsShapeList getShapeList() {
    return shapeList;
  }

  public JsAbstrShape getEntity() {
    return shape;
  }

  public int getPosition() {
    return position;
  }

  @Override
  public ShapeCmd getUndoCmd() {
    // Undo inserts the same shape object back into the list.
    return new InsertShapeCmd(shapeList, shape);
  }

  @Override
  public void accept(IShapeCmdVisitor visitor) {
    visitor.visit(this);
  }

}
