/*
 * Records a change to one object-valued property of a shape. When built with only the new value,
 * it reads the property's current value as the old one. perform assigns the new value to the
 * property by name. getUndoCmd builds the same command with old and new swapped, so performing it
 * puts the previous object back.
 */
package org.evdevia.sketch.gwt.entities.cmd;

import com.google.gwt.core.client.JavaScriptObject;

import org.evdevia.sketch.gwt.entities.base.JsAbstrShape;

public class ChangeObjectPropertyCmd extends ShapeCmd {

  private final JsAbstrShape shape;

  private final String propname;

  private final JavaScriptObject oldValue;

  private final JavaScriptObject newValue;

  /**
   * Reads the named property directly from the shape's JavaScript object.
   */
  public static final native JavaScriptObject fetchOldValue(JsAbstrShape shape, String propname) /*-{
		return shape[propname];
  }-*/;

  public ChangeObjectPropertyCmd(JsAbstrShape shape, String propname, JavaScriptObject newValue) {
    this.shape = shape;
    this.propname = propname;
    this.newValue = newValue;
    // The old value is read once, here, and holds the object reference that the property had at
    // that moment, so the command must be built before the shape changes.
    this.oldValue = fetchOldValue(shape, propname);
  }

  /**
   * getUndoCmd uses this constructor to pass both values as given instead of reading the current
   * property.
   */
  protected ChangeObjectPropertyCmd(JsAbstrShape shape, String propname, JavaScriptObject oldValue, JavaScriptObject newValue) {
    this.shape = shape;
    this.propname = propname;
    this.newValue = newValue;
    this.oldValue = oldValue;
  }

  @Override
  public final native void perform() /*-{
		this.@org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd::shape[this.@org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd::propname] = this.@org.evdevia.sketch.gwt.entities.cmd.ChangeObjectPropertyCmd::newValue;
  }-*/;

  public JsAbstrShape getShape() {
    return shape;
  }

  public String getPropName() {
    return propname;
  }

  public JavaScriptObject getOldValue() {
    return oldValue;
  }

  public JavaScriptObject getNewValue() {
    return newValue;
  }

  @Override
  public ShapeCmd getUndoCmd() {
    return new ChangeObjectPropertyCmd(shape, propname, newValue, oldValue);
  }

  @Override
  public void accept(IShapeCmdVisitor visitor) {
    visitor.visit(this);
  }

}
