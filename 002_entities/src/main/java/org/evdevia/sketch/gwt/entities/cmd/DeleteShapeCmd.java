package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JavaScriptException;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;
import org.evdevia.sketch.gwt.entities.containers.JsShapeList;

public class DeleteShapeCmd extends ShapeCmd {

  private final JsShapeList shapeList;

  private final JsAbstrShape shape;

  private final int position;

  /**
   * Undoes InsertShapeCmd.incrementRefCounts: the shape leaves the shapeRefs of its styles, and
   * every constraint it refers to loses the reference and its count; a null constraintRefs list is
   * skipped.
   */
  public static final native void decrementRefCounts(JsAbstrShape shape) /*-{
		for (var p in shape) {
			var style = shape[p];
			if (@org.evdevia.sketch.gwt.entities.cmd.InsertShapeCmd::isStyle(Lcom/google/gwt/core/client/JavaScriptObject;)(style) && style.shapeRefs != undefined) {
				var j = style.shapeRefs.indexOf(shape);
				if (j >= 0)
					style.shapeRefs.splice(j, 1);
			}
		}
		var l = shape.constraintRefs;
		for (var i = 0; l != null && i < l.length; i++) {
			var ref = l[i];
			ref.constraint.referenceCount -= 1;
			@org.evdevia.sketch.gwt.entities.base.JsAbstrConstraint::removeReference(Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraint;Lorg/evdevia/sketch/gwt/entities/base/JsAbstrConstraintRef;)(ref.constraint, ref);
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
    // Undo inserts the same shape object back into the list, at its old position.
    return new InsertShapeCmd(shapeList, shape, position);
  }

  @Override
  public void accept(IShapeCmdVisitor visitor) {
    visitor.visit(this);
  }

}
