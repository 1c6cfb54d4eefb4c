/*
 * Records a change to one integer property of a shape. When built with only the new value, it
 * reads the property's current value as the old one. perform writes the new value into the shape's
 * JavaScript property by name. getUndoCmd returns the same command with the two values swapped, so
 * performing the undo writes the old value back.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

public class ChangeIntPropertyCmd extends ShapeCmd {

  private final JsAbstrShape shape;

  private final String propname;

  private final int oldValue;

  private final int newValue;

  /**
   * Reads the named property directly from the shape's JavaScript object.
   */
  public static final native int fetchOldValue(JsAbstrShape shape, String propname) /*-{
		return shape[propname];
  }-*/;

  public ChangeIntPropertyCmd(JsAbstrShape shape, String propname, int newValue) {
    this.shape = shape;
    this.propname = propname;
    this.newValue = newValue;
    // The old value is captured when the command is built, so the command must be built before the
    // shape changes; built after perform, it would record the new value as the old one.
    this.oldValue = fetchOldValue(shape, propname);
  }

  /**
   * getUndoCmd uses this constructor to pass both values explicitly instead of reading them from
   * the shape.
   */
  protected ChangeIntPropertyCmd(JsAbstrShape shape, String propname, int oldValue, int newValue) {
    this.shape = shape;
    this.propname = propname;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  @Override
  public final native void perform() /*-{
		this.@org.evdevia.sketch.gwt.entities.cmd.ChangeIntPropertyCmd::shape[this.@org.evdevia.sketch.gwt.entities.cmd.ChangeIntPropertyCmd::propname] = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeIntPropertyCmd::newValue;
  }-*/;

  public JsAbstrShape getShape() {
    return shape;
  }

  public String getPropName() {
    return propname;
  }

  public int getOldValue() {
    return oldValue;
  }

  public int getNewValue() {
    return newValue;
  }

  @Override
  public ShapeCmd getUndoCmd() {
    return new ChangeIntPropertyCmd(shape, propname, newValue, oldValue);
  }

  @Override
  public void accept(IShapeCmdVisitor visitor) {
    visitor.visit(this);
  }

}
