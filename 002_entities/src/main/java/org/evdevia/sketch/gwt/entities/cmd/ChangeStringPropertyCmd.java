/*
 * Records a change to one string property of a shape. When built with only the new value, it reads
 * the property's current value as the old one. perform assigns the new value to the property by
 * name. getUndoCmd returns the same command with the two values swapped, so performing the undo
 * restores the previous string.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

public class ChangeStringPropertyCmd extends ShapeCmd {

  private final JsAbstrShape shape;

  private final String propname;

  private final String oldValue;

  private final String newValue;

  /**
   * Reads the named property directly from the shape's JavaScript object.
   */
  public static final native String fetchOldValue(JsAbstrShape shape, String propname) /*-{
		return shape[propname];
  }-*/;

  public ChangeStringPropertyCmd(JsAbstrShape shape, String propname, String newValue) {
    this.shape = shape;
    this.propname = propname;
    this.newValue = newValue;
    // The old value is captured at construction, so the command must be built before the shape is
    // modified, or undo would restore the new value.
    this.oldValue = fetchOldValue(shape, propname);
  }

  /**
   * getUndoCmd uses this constructor to take both values as given rather than reading the shape.
   */
  protected ChangeStringPropertyCmd(JsAbstrShape shape, String propname, String oldValue, String newValue) {
    this.shape = shape;
    this.propname = propname;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  @Override
  public final native void perform() /*-{
		this.@org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd::shape[this.@org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd::propname] = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeStringPropertyCmd::newValue;
  }-*/;

  public JsAbstrShape getShape() {
    return shape;
  }

  public String getPropName() {
    return propname;
  }

  public String getOldValue() {
    return oldValue;
  }

  public String getNewValue() {
    return newValue;
  }

  @Override
  public ShapeCmd getUndoCmd() {
    return new ChangeStringPropertyCmd(shape, propname, newValue, oldValue);
  }

  @Override
  public void accept(IShapeCmdVisitor visitor) {
    visitor.visit(this);
  }

}
